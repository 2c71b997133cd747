/*
 * Empty class with no fields or methods.
 */
package com.solvodor.iwap.web;

public class OnlineUser {

}
