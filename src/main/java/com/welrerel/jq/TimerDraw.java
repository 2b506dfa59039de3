/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrerel.jq;

public class TimerDraw{
}
