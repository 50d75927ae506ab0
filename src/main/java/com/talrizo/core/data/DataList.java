package com.talrizo.core.data;

import java.util.ArrayList;

/**
 * A plain list; callers lock on it while they walk it.
 */
public class DataList<T> extends ArrayList<T> {
}
