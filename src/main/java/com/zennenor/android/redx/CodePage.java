package com.zennenor.android.redx;

/**
 * Codepage to encode or decode a string.
 */
public enum CodePage
{
  /**
   * Korean
   */
  Korean(1, 949),

  /**
   * Japanese
   */
  Japanese(2, 932),

  /**
   * Western Standard
   */
  Western(3, 1252),

  /**
   * Centraleuropean by Czech,Poland,Yugoslavia etc
   */
  CentralEuropean(4, 1250),

  /**
   * Arabic Country
   */
  Arabic(5, 1256),

  /**
   * Baltic by Estonia,Latvia,Lithuania
   */
  Baltic(6, 1257),

  /**
   * Cyrillic by Russia,Ukraine,Bulgaria
   */
  Cyrillic(7, 1251),

  /**
   * Greek Country
   */
  Greek(8, 1253),

  /**
   * Hebrew Country
   */
  Hebrew(9, 1255),

  /**
   * Thai
   */
  Thai(10, 874),

  /**
   * Turkish
   */
  Turkish(11, 1254),

  /**
   * Vietnamese
   */
  Vietnamese(12, 1258),

  /**
   * Simplified Chinese
   */
  ChineseSimplified(13, 936),

  /**
   * Traditional Chinese
   */
  ChineseTraditional(14, 950);

  /**
   * UTF-8 charset constants.
   */
  public static final String UTF8_CHARSET = "UTF-8";

  /**
   * The index is an ordinal of this list; the code page is the Windows code page number.
   */
  private final int _index;
  private final int _codePage;

  private CodePage(int index, int codePage)
  {
    _index = index;
    _codePage = codePage;
  }

  /**
   * Falls back to Western when nothing matches, so callers never get null.
   */
  public static CodePage fromCodePage(int codePage)
  {
    for (CodePage item : CodePage.values())
    {
      if (item.toCodePage() == codePage)
      {
        return item;
      }
    }

    return Western;
  }

  /**
   * Falls back to Western for unknown indexes, including 0.
   */
  public static CodePage fromIndex(int index)
  {
    for (CodePage item : CodePage.values())
    {
      if (item.toIndex() == index)
      {
        return item;
      }
    }

    return Western;
  }

  public int toCodePage()
  {
    return _codePage;
  }

  /**
   * return iconv charset string of windows default OS type {e.g. "CP949" }
   *
   * @return iconv charset string
   */
  @Deprecated
  public String toICONVDefaultCharSetString()
  {
    // For Korean this gives "CP949".
    return "CP" + toCodePage();
  }

  public int toIndex()
  {
    return _index;
  }

  /**
   * return string of windows default codepage number {e.g. "Windows-949"}
   *
   * @return windows codepage name.
   */
  @Deprecated
  public String toWindowsDefaultCharSetString()
  {
    // For Korean this gives "Windows-949".
    return "Windows-" + toCodePage();
  }
}
