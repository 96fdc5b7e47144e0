package com.cysatec.kinggrid.base;

/**
 * Marker for the contracts' models; each returns Retrofit calls built from ApiClient.
 */
public interface BaseModel {
}
