package com.zenlenix.soccer.activities;

/** The too-few-respect-points dialog's Yes when buying factory parts: the same act as CheckYesListener. */
class RespectYesListener extends CheckYesListener {
    RespectYesListener(WeaponsProduce produce) {
        super(produce);
    }
}
