/*
 * An empty Serializable type that adds no fields or behaviour of its own.
 */
package com.cysatec.kinggrid.entity;

import java.io.Serializable;

public class FirstEntity implements Serializable {
}
