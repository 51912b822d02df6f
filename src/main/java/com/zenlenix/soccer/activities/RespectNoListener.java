package com.zenlenix.soccer.activities;

/** The too-few-respect-points dialog's No when buying factory parts: the same act as CheckNoListener. */
class RespectNoListener extends CheckNoListener {
    RespectNoListener(WeaponsProduce produce) {
        super(produce);
    }
}
