package com.ixmeto.rtd.enabler.types.itso;

// $FF: synthetic class
class LOCE$1
{
  /**
   * Maps LocDefType ordinals to switch labels 1-13; unset slots stay 0 and match no case.
   */
  static final int[] $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType = new int[LOCE.LocDefType.values().length];

  // Constants missing from the LocDefType enum at run time are skipped
  static
  {
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.BUS_FARE_STAGE_TYPE_1.ordinal()] = 1;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.SHORT_NLC.ordinal()] = 2;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.ZONAL_BITMAP_ANYWHERE.ordinal()] = 3;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.ZONAL_BITMAP_ZONETOZONE.ordinal()] = 4;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.NAPTAN_CODE.ordinal()] = 5;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.ZONE_NUMBER.ordinal()] = 6;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.FULL_NLC.ordinal()] = 7;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.BUS_FARE_STAGE_TYPE_2.ordinal()] = 8;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.SERVICE_NUMBERS.ordinal()] = 9;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.ATCO_CODE.ordinal()] = 10;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.MULTIPLE_NAPTAN_CODES.ordinal()] = 11;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.EMPTY.ordinal()] = 12;
    } catch (NoSuchFieldError e) { }
    try
    {
      $SwitchMap$com$ixmeto$rtd$enabler$types$itso$LOCE$LocDefType[LOCE.LocDefType.NULL.ordinal()] = 13;
    } catch (NoSuchFieldError e) { }
  }
}
