/*
 * Exercise subtype that declares no extra members of its own.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.exercise.base.Exercise;

public interface ValueSettings extends Exercise
{
}
