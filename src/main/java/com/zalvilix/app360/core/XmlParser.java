/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.zalvilix.app360.core;

public class XmlParser {
}
