/*
 * Declares an empty class with no fields or methods.
 */
package com.eltevel.monitor.view;

public class AppInfoDAO {
}
