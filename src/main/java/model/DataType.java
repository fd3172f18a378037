/*
 * Names the stored type of a value; STRING is the only one.
 */
package model;

/**
 * Data type of a stored attribute value.
 */
public enum DataType {
    STRING
}
