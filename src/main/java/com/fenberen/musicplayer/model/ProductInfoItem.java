/*
 * Declares a model type that has no fields or methods.
 */
package com.fenberen.musicplayer.model;

public class ProductInfoItem {
}
