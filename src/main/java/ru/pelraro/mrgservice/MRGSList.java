package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class MRGSList extends ArrayList<Object> {
}
