/*
 * Declares an empty model type with no fields or behaviour of its own.
 */
package com.qw1000.popular.model;

public class ModelReportShop {
}
