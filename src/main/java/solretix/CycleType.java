package solretix;

/** Ruleset a duty record was logged under; Null until a first record sets one. */
public enum CycleType {
    Null,
    US60Hour,
    US70Hour,
    Texas,
    TexasOilField,
    USOilField,
    California_MP_80,
    Alaska_7Day,
    Alaska_8Day,
    Florida_7Day,
    Florida_8Day,
    Wisconsin_7Day,
    Wisconsin_8Day,
    USMotionPicture_7Day,
    USMotionPicture_8Day,
    Canada_North_Cycle1,
    Canada_North_Cycle2,
    Canada_South_Cycle1,
    Canada_South_Cycle2
}
