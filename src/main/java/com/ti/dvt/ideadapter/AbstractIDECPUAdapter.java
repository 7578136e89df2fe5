/*
 * Base for a per-CPU adapter that holds the owning IDE adapter, the CPU, and the IDE taken from
 * that CPU. It turns target notifications into events fired on the CPU. Most notifier methods send
 * one fixed event code through IDECPU.fireEvent. memoryUpdate packs its arguments into an
 * EventSource, stdout goes through fireStdoutEvent, and a probe hit is handed straight to the
 * given listener. Every notifier dereferences m_ideCPU, so an adapter built with a null CPU must
 * not receive notifications.
 */
package com.ti.dvt.ideadapter;

public abstract class AbstractIDECPUAdapter implements IIDECPUAdapter {
   protected IIDEAdapter m_ideAdapter;
   protected IDE         m_ide;
   protected IDECPU      m_ideCPU;

   protected AbstractIDECPUAdapter(IIDEAdapter ideAdapter, IDECPU ideCPU) {
      m_ideAdapter = ideAdapter;
      if(ideCPU != null) {
         // The IDE is read from the CPU only once, here; getIDE returns this stored value and does
         // not ask the CPU again.
         m_ide = ideCPU.getIDE();
      } else {
         m_ide = null;
      }
      m_ideCPU = ideCPU;
   }

   public final IIDEAdapter getIDEAdapter() {
      return m_ideAdapter;
   }

   public final IDE getIDE() {
      return m_ide;
   }

   public final IDECPU getIDECPU() {
      return m_ideCPU;
   }

   public final void targetConnected() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_CONNECTED);
   }

   public final void targetDisconnected() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_DISCONNECTED);
   }

   public final void targetReset() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_RESET);
   }

   public final void targetHalted() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_HALTED);
   }

   public final void targetRunning() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_RUNNING);
   }

   public final void breakpointHit() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_BREAKPOINT_HIT);
   }
   
   /**
    * The probe hit goes only to the listener passed in, not to the CPU's registered listener list.
    */
   public final void probepointHit(IDECPU.IIDECPUProbeHitListener listener) {
	   m_ideCPU.fireProbeHitEvent(listener);
   }


   public final void symbolFileLoadedEvent() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.SYMBOLS_LOADED);
   }

   public final void symbolFileUnloadedEvent() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.SYMBOLS_UNLOADED);
   }

   public final void targetDisconnecting() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_DISCONNECTING);
   }

   public final void externalMemoryChange() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_EXT_MEMORY_CHANGE);
   }

   public final void targetFatal() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_ON_FATAL);
   }

   /**
    * The event code is set both in the EventSource and as the fired code; the caller's buffer
    * array is handed to listeners as is, without a copy.
    */
   public final void memoryUpdate(long nAddress, short nPage, int rwType, int[] nBuffer) {
      IDECPU.EventSource eventSource = new IDECPU.EventSource();
      eventSource.event    = IDECPU.IIDECPUEventListener.CPU_ON_MEMORY_UPDATE;
      eventSource.nAddress = nAddress;
      eventSource.nPage    = nPage;
      eventSource.rwType   = rwType;
      eventSource.nBuffer  = nBuffer;
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_ON_MEMORY_UPDATE, eventSource);
   }

   public final void targetProgramLoaded() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_PROGRAM_LOADED);
   }

   public final void targetRestarted() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_RESTART);
   }

   public final void startProgramLoading() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_START_PROGRAM_LOADING);
   }

   /**
    * metaData becomes the data object, so only IDECPUEventListener2 listeners receive it; plain
    * IIDECPUEventListener listeners get just the event code.
    */
   public final void profilingStateChange(IDECPUProfileMetaData metaData) {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_PROFILING_STATE_CHANGE,metaData);
   }

   public final void userAccessesChanged() {
      m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_ACCESSIBILITY_CHANGE);
   }

   /**
    * fireStdoutEvent fires with event -1, which reaches only IIDECPUStdoutListener listeners.
    */
   public final void stdout(String data) {
      m_ideCPU.fireStdoutEvent(data);
   }
}
