/*
 * Empty class with no fields or methods.
 */
package cn.meltavo.acerdoctor.util;

public class DialogUtil {
}
