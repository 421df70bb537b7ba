/*
 * The colours a home-screen widget can take. Each gives the widget's background drawable, its
 * main and secondary text colours, the background of the selected row, and the label shown in
 * the colour dialog. The dialog lists entries in this order and stores the chosen ordinal.
 */
package app.update;

import app.entries.EntryList;

import com.cydetec.clinic.R;

public enum WidgetColor {
  BLACK(R.drawable.clinic_widget_bg_black, 0xFFFFFFFF, 0xFFB0B0B0, 0x40FFFFFF,
      R.string.clinic_widget_color_black),
  WHITE(R.drawable.clinic_widget_bg_white, 0xFF000000, 0xFF5F5F5F, 0x26000000,
      R.string.clinic_widget_color_white),
  BLUE(R.drawable.clinic_widget_bg_blue, 0xFFFFFFFF, 0xFFBBDEFB, 0x40FFFFFF,
      R.string.clinic_widget_color_blue);

  public static final EntryList<WidgetColor> entries = new EntryList<>(values());

  public final int backgroundResource;
  public final int textColor;
  public final int secondaryTextColor;
  public final int highlightColor;
  public final int label;

  WidgetColor(int backgroundResource, int textColor, int secondaryTextColor, int highlightColor,
      int label) {
    this.backgroundResource = backgroundResource;
    this.textColor = textColor;
    this.secondaryTextColor = secondaryTextColor;
    this.highlightColor = highlightColor;
    this.label = label;
  }
}
