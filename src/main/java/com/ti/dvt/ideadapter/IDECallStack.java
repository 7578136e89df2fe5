package com.ti.dvt.ideadapter;

/**
 * The call stack of a halted CPU.
 */
public class IDECallStack {
}
