package com.EvmeBex.WAMLibrary;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A place a user submitted, stored in the Parse class "Place".
 */
@ParseClassName("Place")
public class PlaceObject extends ParseObject {
}
