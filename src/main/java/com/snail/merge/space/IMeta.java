/*
 * Empty marker interface; it declares no methods.
 */
package com.snail.merge.space;

public interface IMeta {
}
