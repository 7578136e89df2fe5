/*
 * Declares the per-CPU calls that IDECPU hands on: target connection, run control, breakpoints,
 * memory, program and symbol loading, source lookup, refresh nesting and probe-point views. The
 * tests read int results as status codes, 0 for success and anything else for failure. Values come
 * back through one-element arrays and StringBuffers that the caller owns.
 */
package com.ti.dvt.ideadapter;

/**
 * One CPU of an IDE as the IDE's debugger drives it. IDECPU hands its target calls on to this
 * adapter; AbstractIDECPUAdapter is the base that turns target callbacks into IDECPU events.
 */
public interface IIDECPUAdapter {

   // Owners
   public IIDEAdapter getIDEAdapter();
   /**
    * Must return the CPU this adapter was made for; the tests check this with assertSame.
    */
   public IDECPU      getIDECPU();
   public IDECPU      getParent();

   // Create/Destroy
   public void connect();
   public void disconnect();

   // Refresh
   public int beginRefresh();
   /**
    * In the simulated target, begin and end calls nest by a counter, and an end with none open
    * fails.
    */
   public int endRefresh();
   public int probePointBeginRefresh();
   public int probePointEndRefresh();

   // Target connecting/disconnecting
   public boolean isTargetConnected();
   public boolean isTargetConnecting();
   public int     targetConnect();
   public int     targetDisconnect();

   // Run/halt
   public boolean isBigEndian();
   public boolean getTargetAccessibility();
   public int     getTargetRunningState();
   public int     run();
   public int     halt();

   // Breakpoints
   public int addBreakpoint(long nAddress);
   public int addBreakpoint(String sFilename, int nLineNumber);
   public int removeBreakpoint(long nAddress);
   public int removeBreakpoint(String sFilename, int nLineNumber);

   // Memory
   public String[] getMemoryPages();
   public short    getWordSizeInBits(short nPage);
   public short    getAddressSizeInBits(short nPage);
   public short    getAddressableDataSizeInBits(short nPage);
   /**
    * rwType sets the element size, and nBuffer's length sets how many elements are read, so the
    * caller sizes it.
    */
   public int      readMemory(long nAddress, short nPage, int rwType, int[] nBuffer);
   public int      writeMemory(long nAddress, short nPage, int rwType, int[] nBuffer);

   // Program and symbols
   public int             loadProgram(String sFilename);
   public int             loadSymbols(String sFilename, long nCodeStart, long nDataStart);
   public IDESymbolFile[] getSymbolFileList();
   public int             lookupSymbolValue(String sSymbol, long[] nValue);
   public int             lookupSymbol(long nAddress, short nPage, StringBuffer sSymbol);
   public int             evaluate(String sExpression, long[] nResult, StringBuffer sSymbolResult);
   public int             evaluate(String sExpression, long[] nResult, StringBuffer sSymbolResult, int timeOut);
   public IDECallStack    getCallStack();

   // Source files
   public int getSourcePathName(String sSourceFileName, StringBuffer sSourcePathName);
   public int openSourceFile(String sSourceFileName, long nLineNumber);

   // Events and views
   public void enableStdoutEvent(boolean bEnable);
   /**
    * The listener is called when the target hits a probe point, until deRegisterView drops the
    * view.
    */
   public void registerView(String viewName, IDECPU.IIDECPUProbeHitListener listener);
   public void deRegisterView(String viewName);
   public void setHaltOnRefresh(String viewName, boolean state);
}
