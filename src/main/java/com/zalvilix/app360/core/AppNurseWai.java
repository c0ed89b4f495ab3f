/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvilix.app360.core;

public class AppNurseWai {
}
