/*
 * Adds no members to BaseEntity, so this reply exposes only what BaseEntity declares.
 */
package com.cysatec.kinggrid.entity;

public class RegisterEntity extends BaseEntity {
}
