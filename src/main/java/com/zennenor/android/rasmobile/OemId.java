/*
 * Enumerates the OEM builds, each carrying a numeric value and a second code from toREDOEMID.
 * Lookups by constant name or by value scan values() in declaration order and fall back to
 * OEM_ID_TYPE1 rather than UNKNOWN.
 */
package com.zennenor.android.rasmobile;

public enum  OemId {
    OEM_ID_TYPE1 (0),
    OEM_ID_ADT (1, 1000 + 1 ),
    OEM_ID_REVO (2, 1000 + 3 ),
    OEM_ID_SECURIX (3, 1000 + 11 ),
    OEM_ID_PACOM (4, 1000 + 2 ),
    OEM_ID_SPECO (5, 1000 + 4 ),
    OEM_ID_SIEMENS (6, 1000 + 5 ),
    OEM_ID_ATV (7, 1000 + 13 ),
    OEM_ID_TIS (8, 1000 + 7 ),
    OEM_ID_SYSCOM (9, 1000 + 12 ),
    OEM_ID_SKT (10),
    OEM_ID_S1 (11, 1000 + 8 ),
    OEM_ID_IDIS (12, 1000 + 10 ),
    OEM_ID_IDIS_KOREA (13),
    OEM_ID_KT (14, 1000 + 6 ),
    OEM_ID_HDPRO (15, 1000 + 9 ),
    OEM_ID_INIT (16),
    OEM_ID_APOLLO( 17),
    OEM_ID_COSTAR( 18),
    OEM_ID_TBEYE(19),
    OEM_ID_NSOK(20),
    OEM_ID_SCSKT(21),
    OEM_ID_SKYREX( 22),
    OEM_ID_JSS( 24),
    UNKNOWN( -1);


    private int _value = -1;
    /**
     * Constants built with one argument keep this default of 1000.
     */
    private int _REDOEMID = 1000 + 0;

    private OemId (int v)
    {
        _value = v;
    }

    private OemId (int v, int ID )
    {
        _value = v;
        _REDOEMID = ID;
    }

    public int toREDOEMID () { return _REDOEMID; }

    /**
     * Exact, case-sensitive match on the constant name; a null or unmatched name returns
     * OEM_ID_TYPE1.
     */
    public static OemId fromName (String name) {

        for (OemId oid : OemId.values())
        {
            if (oid.name().equals(name))
            {
                return oid;
            }
        }

        return OemId.OEM_ID_TYPE1;
    }

    /**
     * No constant has the value 23, so fromValue(23) returns OEM_ID_TYPE1, while -1 returns
     * UNKNOWN.
     */
    public static OemId fromValue(int value)
    {
        for (OemId oid : OemId.values())
        {
            if (oid.value() == value)
            {
                return oid;
            }
        }

        return OemId.OEM_ID_TYPE1;
    }

    public int value()
    {
        return this._value;
    }
}
