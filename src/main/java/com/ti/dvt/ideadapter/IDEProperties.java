package com.ti.dvt.ideadapter;

import java.util.Properties;

/**
 * The properties of an IDE, read through IIDEAdapter.getIntProperty and getLongProperty.
 */
public class IDEProperties extends Properties {
   private static final long serialVersionUID = 1L;
}
