package com.zallador.ino.sxs.sxjwizard;

//================================================================
/**
 * Parameter description, Attributes set to sxt...
 */
public class ParamAttSXS {
static final int PA_INPUT = 0;
static final int PA_OUTPUT = 1;
static final int PA_INOUT = 2;
static final int PA_RETVAL = 3;
/**
 * PA_UNDEF must stay the highest value, since PA_LAST aliases it as the upper bound.
 */
static final int PA_UNDEF = 4; //must be last entry
static final int PA_LAST = PA_UNDEF;

int att = PA_INPUT;
ParamAttSXS(int att) { this.att = att; }
}
