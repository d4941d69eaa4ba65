/*
 * Kinds of side menu entries; a tap stores one as fragment.pendingItemType.
 */
package com.obvelia.app.radleybot.fragment;

enum MenuItemType {
    ITEM_NONE,
    ITEM_LED_SET,
    ITEM_GYRO_CALIB,
    ITEM_SPORT_MODE,
    ITEM_BAR_SENSI,
    ITEM_ANGLE_SET,
    ITEM_LOCATION,
    ITEM_STATUS,
    ITEM_FW_UPDATE,
    ITEM_ABOUT
}
