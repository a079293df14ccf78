package com.telmerex.net.imusic.ismp;

import com.telmerex.net.imusic.element.ResBase;

/**
 * ISMP产品（ismp_product_list）
 */
public class IsmpProduct extends ResBase {
}
