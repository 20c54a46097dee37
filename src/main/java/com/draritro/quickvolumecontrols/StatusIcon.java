/*
 * Immutable holder for one status icon's drawable resource id.
 */
package com.draritro.quickvolumecontrols;

public class StatusIcon
{
  public final int iconRes;
  
  public StatusIcon(int iconRes)
  {
    this.iconRes = iconRes;
  }
  
  public int getIconRes()
  {
    return this.iconRes;
  }
}
