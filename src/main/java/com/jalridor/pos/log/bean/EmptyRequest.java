/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.jalridor.pos.log.bean;

public class EmptyRequest {
}
