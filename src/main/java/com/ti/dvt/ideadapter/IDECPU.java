/*
 * Represents one CPU on a board, described by its name and numeric family, type, revision and
 * number, and serves as a front for its per-CPU adapter. Each target operation forwards to the
 * adapter only while isAdapterConnected holds; otherwise it returns a sentinel such as -1, false,
 * null or an empty array. At construction the CPU registers as a listener on its IDE. IDE event 0
 * then connects the adapter through the IDE's IIDEAdapter, and event 1 disposes the CPU. The class
 * also owns its event listener list, defers removals made during dispatch, and counts stdout
 * listeners to switch the adapter's stdout events on and off.
 */
package com.ti.dvt.ideadapter;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Vector;

public final class IDECPU implements IDE.IIDEEventListener, Serializable {
   private static final long serialVersionUID = -7622285509472941145L;

   // Constants
   // CPU Families
   public static final int DSP = 0x140;
   public static final int ARM = 0x1d6;

   // CPU types
   public static final int TYPE_EMULATOR  = 0x0;
   public static final int TYPE_SIMULATOR = 0x1;
   public static final int TYPE_DSK       = 0x2;
   public static final int TYPE_MODEL     = 0x3;
   public static final int TYPE_NON_DEBUG = 0x4;
   public static final int TYPE_ROUTER    = 0x5;

   // TARGET state
   public static final int TARGET_UNKNOWN = -1;
   public static final int TARGET_HALTED = 0;
   public static final int TARGET_RUNNING = 1;
   public static final int TARGET_FREE_RUNNING = 2;
   public static final int TARGET_NO_POWER = 3;
   public static final int TARGET_CABLE_BREAK = 4;
   public static final int TARGET_NO_CLOCK = 5;
   public static final int TARGET_LOW_POWER_RUNNING = 6;
   public static final int TARGET_HELD_IN_RESET = 7;

   // Member variables
   private IDEBoard        m_ideBoard;
   private IIDECPUAdapter m_ideCPUAdapter;
   private String         m_sCPU;
   private int            m_nCPUFamily;
   private int            m_nCPUSubFamily;
   private int            m_nCPURevision;
   private int            m_nCPUType;
   private int            m_nCPUNumber;

   public IDECPU(IDEBoard ideBoard, String sCPU, int nCPUFamily, int nCPUSubFamily, int nCPURevision, int nCPUType, int nCPUNumber) {
      m_ideBoard       = ideBoard;
      m_ideCPUAdapter = null;
      m_sCPU          = sCPU;
      m_nCPUFamily    = nCPUFamily;
      m_nCPUSubFamily = nCPUSubFamily;
      m_nCPURevision  = nCPURevision;
      m_nCPUType      = nCPUType;
      m_nCPUNumber    = nCPUNumber;

      // The CPU registers only when the whole board, connection and IDE chain exists; without it,
      // this CPU never receives IDE events, so onIDEEvent never connects an adapter.
      if((m_ideBoard != null) &&
         (m_ideBoard.getIDEConnection() != null) &&
         (m_ideBoard.getIDEConnection().getIDE() != null)) {
         m_ideBoard.getIDEConnection().getIDE().addEventListener(this);
      }
   }

   @Override
   protected void finalize() {
      dispose();
   }

   /**
    * The teardown order is: unregister from the IDE, disconnect the adapter (which may close the
    * IDE), drop all listeners and reset the stdout count, then clear the manager's current board
    * or CPU if they refer to this object.
    */
   protected void dispose() {
      if((m_ideBoard != null) &&
         (m_ideBoard.getIDEConnection() != null) &&
         (m_ideBoard.getIDEConnection().getIDE() != null)) {
         m_ideBoard.getIDEConnection().getIDE().removeEventListener(this);
      }
      adapterDisconnect();
      m_eventListeners.clear();
      stdoutEventListeners = 0;
      
      // The board is compared by identity, so only this exact board object is cleared as current.
      if(IDEAdapterManager.getCurrentIDEBoard() == this.m_ideBoard){
    	  IDEAdapterManager.setCurrentIDEBoard(null) ;
      }
         
      if(IDEAdapterManager.getCurrentIDECPU() == this) {
    	  IDEAdapterManager.setCurrentIDECPU(null);
      }
      
      // Any Throwable from the superclass finalize is printed and not rethrown, so dispose always
      // returns normally past this point.
      try {
         super.finalize();
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   @Override
   public String toString() {
      // With board string "b1" and CPU name "c0" the result is "b1/c0"; with a null or empty board
      // string it is the CPU name alone, and a null name gives "null" through String.valueOf.
      String sCPU;
      if((m_ideBoard != null) &&
         (m_ideBoard.toString() != null) &&
         (m_ideBoard.toString().length() > 0)) {
         sCPU = m_ideBoard.toString() + "/" + m_sCPU;
      } else {
         sCPU = String.valueOf(m_sCPU);
      }
      return sCPU;
   }

   public String getCPU() {
      return m_sCPU;
   }

   public IDE getIDE() {
      if((m_ideBoard != null) &&
         (m_ideBoard.getIDEConnection() != null)) {
         return m_ideBoard.getIDEConnection().getIDE();
      }
      return null;
   }

   public IDEBoard getIDEBoard() {
      return m_ideBoard;
   }

   public IDECPU getParent() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getParent();
      } else {
         return null;
      }
   }

   public int getCPUFamily() {
      return m_nCPUFamily;
   }

   public int getCPUSubFamily() {
      return m_nCPUSubFamily;
   }

   public int getCPURevision() {
      return m_nCPURevision;
   }

   public int getCPUType() {
      return m_nCPUType;
   }

   public int getCPUNumber() {
      return m_nCPUNumber;
   }

   public IIDECPUAdapter getIDECPUAdapter() {
      return m_ideCPUAdapter;
   }

   /**
    * This is the guard used by every forwarding method: the IDE must exist, report itself
    * connected, and an adapter must be set.
    */
   protected boolean isAdapterConnected() {
      if(getIDE() == null) {
         return false;
      }
      if(!getIDE().isConnected()) {
         return false;
      }
      return (getIDECPUAdapter() != null);
   }

   /**
    * The call chain through getIDE is not null-checked; it is reached from IDE event 0, which
    * arrives only after the constructor found a non-null IDE. IDE event 6 with this CPU's string
    * is fired only when an adapter was obtained.
    */
   protected void adapterConnect() {
      if(m_ideCPUAdapter == null) {
         m_ideCPUAdapter = getIDE().getIDEAdapter().connect(this);
         if(m_ideCPUAdapter != null) {
            getIDE().fireEvent(6, toString());
         }
      }
   }

   /**
    * IDE event 7 is fired while the adapter is still set. Then the owning IIDEAdapter disconnects
    * the adapter and may close the IDE. The field is cleared last.
    */
   protected void adapterDisconnect() {
      if(getIDECPUAdapter() != null) {
         getIDE().fireEvent(7, toString());
         m_ideCPUAdapter.getIDEAdapter().disconnect(m_ideCPUAdapter);
         m_ideCPUAdapter = null;
      }
   }

   // Refresh
   public int beginRefresh() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().beginRefresh();
      }
      return -1;
   }

   public int endRefresh() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().endRefresh();
      }
      return -1;
   }
   
//PROBE POINT BEGIN REFRESH PUBLIC METHOD
   public int probePointBeginRefresh() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().probePointBeginRefresh();
      }
      return -1;
   }

   public int probePointEndRefresh() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().probePointEndRefresh();
      }
      return -1;
   }   

   // Target connecting/disconnecting
   public boolean isTargetConnected() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().isTargetConnected();
      }
      return false;
   }
   public boolean isTargetConnecting() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().isTargetConnecting();
      }
      return false;
   }

   public int targetConnect() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().targetConnect();
      }
      return -1;
   }

   public int targetDisconnect() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().targetDisconnect();
      }
      return -1;
   }

   // Run/halt
   public boolean isTargetSuspended() {
      // When no adapter is connected the running state is -1 (TARGET_UNKNOWN), which is not
      // TARGET_HALTED, so the result is false.
      return (getTargetRunningState() == TARGET_HALTED);
   }

   public boolean isBigEndian() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().isBigEndian();
      } else {
         return false;
      }
   }
   
   public boolean isTargetAccessible() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getTargetAccessibility();
      } else {
         return false;
      }
   }

   public int getTargetRunningState() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getTargetRunningState();
      } else {
         return -1;
      }
   }

   public int run() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().run();
      }
      return -1;
   }

   public int halt() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().halt();
      }
      return -1;
   }

   @Deprecated
   public int addBreakpoint(long nAddress) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().addBreakpoint(nAddress);
      }
      return -1;
   }

   public int addBreakpoint(String sFilename, int nLineNumber) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().addBreakpoint(sFilename, nLineNumber);
      }
      return -1;
   }

   @Deprecated
   public int removeBreakpoint(long nAddress) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().removeBreakpoint(nAddress);
      }
      return -1;
   }

   public int removeBreakpoint(String sFilename, int nLineNumber) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().removeBreakpoint(sFilename, nLineNumber);
      }
      return -1;
   }

   // Memory
   public String[] getMemoryPages() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getMemoryPages();
      }
      return null;
   }

   /**
    * These size queries return -1 as a short when no adapter is connected.
    */
   public short getWordSizeInBits(short nPage) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getWordSizeInBits(nPage);
      }
      return -1;
   }

   public short getAddressSizeInBits(short nPage) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getAddressSizeInBits(nPage);
      }
      return -1;
   }

   public short getAddressableDataSizeInBits(short nPage) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getAddressableDataSizeInBits(nPage);
      }
      return -1;
   }

   /**
    * rwType in readMemory and writeMemory is passed to the adapter unchanged; IDECPU does not
    * check it against these values.
    */
   public final static int BYTES   = 0;
   public final static int SHORTS  = 1;
   public final static int WORDS   = 2;
   public int readMemory(long nAddress, short nPage, int rwType, int[] nBuffer) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().readMemory(nAddress, nPage, rwType, nBuffer);
      }
      return -1;
   }

   public int writeMemory(long nAddress, short nPage, int rwType, int[] nBuffer) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().writeMemory(nAddress, nPage, rwType, nBuffer);
      }
      return -1;
   }

   /**
    * @param sFilename - load program file name
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int loadProgram(String sFilename) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().loadProgram(sFilename);
      }
      return -1;
   }

   /**
    * @param sFilename - symbols file name
    * @param nCodeStart - starting address for code in virtual memory 
    * @param nDataStart - data code start address
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int loadSymbols(String sFilename, long nCodeStart, long nDataStart) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().loadSymbols(sFilename, nCodeStart, nDataStart);
      }
      return -1;
   }

   public IDESymbolFile[] getSymbolFileList() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getSymbolFileList();
      }
      // Unlike getMemoryPages, which returns null when not connected, this returns an empty array.
      return new IDESymbolFile[0];
   }

   /**
    * @param sSourceFileName - source file
    * @param sSourcePathName - full path for source file
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int getSourcePathName(String sSourceFileName, StringBuffer sSourcePathName) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getSourcePathName(sSourceFileName, sSourcePathName);
      }
      return -1;
   }

   /**
    * @param sSourceFileName
    * @param nLineNumber
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int openSourceFile(String sSourceFileName, long nLineNumber) {
      if(isAdapterConnected()) {
         // The IDE is made visible before the adapter is asked to open the file, whatever the
         // adapter then returns.
         this.getIDE().setVisible(true);
         return getIDECPUAdapter().openSourceFile(sSourceFileName, nLineNumber);
      }
      return -1;
   }

   /**
    * @param sSymbol - name of the symbol to be looked up
    * @param nValue  - array whose first element lookupSymbolValue will set to the symbol's value
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int  lookupSymbolValue (String sSymbol, long[] nValue) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().lookupSymbolValue(sSymbol, nValue);
      }
      return -1;
   }

   /**
    * @param nAddress
    * @param nPage
    * @param sSymbol - StringBuffer for lookupSymbol to return the symbol name on 
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int lookupSymbol(long nAddress, short nPage, StringBuffer sSymbol) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().lookupSymbol(nAddress, nPage, sSymbol);
      }
      return -1;
   }

   /**
    * @param sExpression
    * @param nResult - value of the evaluated expression
    * @param sSymbolResult - StringBuffer for evaluate to return an evaluated symbol
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int evaluate(String sExpression, long[] nResult, StringBuffer sSymbolResult) {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().evaluate(sExpression, nResult, sSymbolResult);
      }
      return -1;
   }

   /**
    * @param sExpression
    * @param nResult - value of the evaluated expression
    * @param sSymbolResult - StringBuffer for evaluate to return an evaluated symbol
    * @return result from the adapter, -1 if no adapter is connected
    */
   public int evaluate(String sExpression, long[] nResult, StringBuffer sSymbolResult, int timeOut) {
	   if(isAdapterConnected()) {
	         return getIDECPUAdapter().evaluate(sExpression, nResult, sSymbolResult,timeOut);
	      }
      return -1;
   }

   /**
    * @return IDECallStack object
    */
   public IDECallStack getCallStack() {
      if(isAdapterConnected()) {
         return getIDECPUAdapter().getCallStack();
      }
      return null;
   }

   /**
    * Event codes other than 0 and 1 are ignored.
    */
   public void onIDEEvent(int event, String data) {
      // Connect the adapter or dispose of this CPU in response to IDE events
      switch(event) {
         case 0:
            adapterConnect();
            break;
         case 1:
            dispose();
            break;
      }
   }
   
   /////////
   // Events Object Creation
   
   public static class EventSource {
      /**
       * The fields mirror the arguments of memoryUpdate so that they can travel as one data
       * object.
       */
      public int event;
      public long  nAddress;
      public short nPage;
      public int rwType;
      public int [] nBuffer;

   }
   

   /////////
   // Events

	public abstract class IDECPUEventListener2 implements IIDECPUEventListener {
		public void onIDECPUEvent(int event) {
			onIDECPUEvent(event, null);
		}
		public abstract void onIDECPUEvent(int event, Object data);
	}

   /**
    * The codes are non-negative and are not listed in numeric order; fireEvent uses the sign of
    * the code to tell these events apart from stdout, which uses -1.
    */
   public interface IIDECPUEventListener extends EventListener {
      public static final int SYMBOLS_LOADED               = 0;
      public static final int SYMBOLS_UNLOADED             = 1;
      public static final int CPU_START_PROGRAM_LOADING    = 10;
      public static final int CPU_PROGRAM_LOADED           = 8;
      public static final int CPU_HALTED                   = 2;
      public static final int CPU_RUNNING                  = 3;
      public static final int CPU_RESET                    = 7;
      public static final int CPU_RESTART                  = 9;
      public static final int CPU_BREAKPOINT_HIT           = 4;
      public static final int CPU_ON_MEMORY_UPDATE         = 12;
      public static final int CPU_EXT_MEMORY_CHANGE        = 13;
      public static final int CPU_CONNECTED                = 5;
      public static final int CPU_DISCONNECTING            = 11;
      public static final int CPU_DISCONNECTED             = 6;
      public static final int CPU_ON_FATAL                 = 14;
      public static final int CPU_PROFILING_STATE_CHANGE   = 15;
      public static final int CPU_ACCESSIBILITY_CHANGE     = 16;
      
      public void onIDECPUEvent(int event);
   }

   public static interface IIDECPUStdoutListener extends EventListener {
      public void onIDECPUStdout(String data);
   }

   /**
    * The add and remove methods replace this vector with a modified copy rather than changing it
    * in place.
    */
   private Vector<EventListener> m_eventListeners = new Vector<EventListener>();
   // The following is for thread safe removal of listeners, if an event is 
   // dispatched and a listener is removed due to the result of that event...
   // the listener list is now "corrupted" (if we weren't using an iterator) 
   // to protect against this we mark listeners to remove as we dispatch
   // events.
   private boolean eventFiring = false;
   private Vector<EventListener> eventListenersToRemove = new Vector<EventListener>();
   
   /**
    * This counts the registered stdout listeners: the adapter's stdout events are enabled when the
    * count goes from 0 to 1 and disabled when it drops back to 0.
    */
   private int stdoutEventListeners = 0;

   public synchronized void addEventListener(IIDECPUEventListener listener) {
      addEventListener((EventListener)listener);
   }
   public synchronized void addEventListener(EventListener listener) {
      if(listener == null) {
         return;
      }
      // Adding the same listener twice stores it twice and, for a stdout listener, counts it
      // twice.
      Vector<EventListener> eventListeners = (Vector<EventListener>)m_eventListeners.clone();
      eventListeners.add(listener);
      m_eventListeners = eventListeners;
      // update the stdout listener count as needed
      if(listener instanceof IIDECPUStdoutListener) {
         // The first stdout listener calls the adapter without a null check, so an adapter must
         // already be connected when it is added.
         if(stdoutEventListeners++ == 0) {
            m_ideCPUAdapter.enableStdoutEvent(true);
         }
      }
   }

   public synchronized void removeEventListener(IIDECPUEventListener listener) {
      removeEventListener((EventListener) listener);
   }

   /**
    * The count is decremented only for a listener that is still registered and not already pending
    * removal, so repeated removals during a dispatch count once.
    */
   public synchronized void removeEventListener(EventListener listener) {
      // update the stdout listener count as needed
      if((listener instanceof IIDECPUStdoutListener) && m_eventListeners.contains(listener) &&
         !eventListenersToRemove.contains(listener)) {
         // Removing the last stdout listener turns stdout events off again, if an adapter is left.
         if((--stdoutEventListeners == 0) && (m_ideCPUAdapter != null)) {
            m_ideCPUAdapter.enableStdoutEvent(false);
         }
      }
      // During dispatch the listener is only marked; fireEvent skips marked listeners and removes
      // them once its loop is done.
      if(!eventFiring) {
         Vector<EventListener> eventListeners = (Vector<EventListener>)m_eventListeners.clone();
         eventListeners.remove(listener);
         m_eventListeners = eventListeners;
      } else {
         eventListenersToRemove.add(listener);
      }
   }

   protected void fireEvent(int event) {
      fireEvent(event,null);
   }

   protected void fireStdoutEvent(String data) {
      fireEvent(-1, data); 
   }

   /**
    * IDECPUEventListener2 is tested before IIDECPUEventListener because it implements that
    * interface, so each listener gets at most one call per event. For example, event 2 gives a
    * plain listener onIDECPUEvent(2) and skips stdout listeners, while event -1 reaches only
    * stdout listeners and casts the data to String. An exception from a listener is printed, and
    * dispatch continues with the next listener.
    */
   protected void fireEvent(int event, Object data) {
      eventFiring = true;
      for(int i = 0; i < m_eventListeners.size(); i++) {
         Object listener = m_eventListeners.get(i);
         if(!eventListenersToRemove.contains(listener)) {
            try {
	           if( (listener instanceof IDECPUEventListener2) &&
                   (event >= 0)) {
                  ((IDECPUEventListener2)listener).onIDECPUEvent(event,data);
               } else if( (listener instanceof IIDECPUEventListener) &&
                         (event >= 0)) {
                  ((IIDECPUEventListener)listener).onIDECPUEvent(event);
		       } else if((listener instanceof IIDECPUStdoutListener) && (event < 0)) {
                  ((IIDECPUStdoutListener)listener).onIDECPUStdout((String)data);
               }
            } catch(Exception e) {
               System.out.println("ERROR! An IIDECPUEventListener threw unhandled exception!");
               e.printStackTrace();
            }
         }
      }
      eventFiring = false;
      // Pending removals are applied after the loop, directly on the current vector rather than on
      // a copy.
      while(eventListenersToRemove.size() >0) {
         EventListener listener = eventListenersToRemove.remove(0);
         m_eventListeners.remove(listener);
      }
   }

   /**
    * Without a connected adapter, the view registration is silently dropped.
    */
   public void registerView(String viewName, IIDECPUProbeHitListener listener)
   {
	   if(isAdapterConnected()) {
	         getIDECPUAdapter().registerView(viewName, listener);
	      }
   }

   public void deRegisterView(String viewName)
   {
	   if(isAdapterConnected()) {
	         getIDECPUAdapter().deRegisterView(viewName);
	      }
   }
   
   /**
    * The listener is called directly, outside the listener list and without the exception handling
    * used in fireEvent.
    */
   protected void fireProbeHitEvent(IIDECPUProbeHitListener listener) {
	   listener.onIDECPUProbeHit();
   }
   
   public static interface IIDECPUProbeHitListener extends EventListener {
       public void onIDECPUProbeHit();
    }

   /**
    * This is ignored when no adapter is connected.
    */
   public void setHaltOnRefresh(String viewName, boolean state) {
      if(isAdapterConnected()) {
         getIDECPUAdapter().setHaltOnRefresh(viewName, state);
      }

   }
   
}
