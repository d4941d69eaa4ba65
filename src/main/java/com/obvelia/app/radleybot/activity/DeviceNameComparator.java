/*
 * Orders BleDevice objects by getName with String.compareTo, a case-sensitive order; any other
 * type fails the cast.
 */
package com.obvelia.app.radleybot.activity;

import com.obvelia.app.radleybot.BleDevice;

import java.util.Comparator;

final class DeviceNameComparator implements Comparator
{

  @Override
  public final int compare(Object o1, Object o2)
  { 
    return ((BleDevice)o1).getName().compareTo(((BleDevice)o2).getName());
  }
}
