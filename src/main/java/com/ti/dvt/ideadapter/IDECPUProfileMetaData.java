package com.ti.dvt.ideadapter;

/**
 * What a CPU_PROFILING_STATE_CHANGE event carries to IDECPUEventListener2 listeners.
 */
public class IDECPUProfileMetaData {
}
