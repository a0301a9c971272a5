/*
 * Declares an empty class that holds no fields or methods.
 */
package com.obnorio.hanetong.bean;

public class Month {

}
