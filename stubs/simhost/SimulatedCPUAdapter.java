/*
 * STAND-IN: a plain stand-in for the IDE and its debug target, which these machines lack. It is
 * not part of the library; it lets the library's own code run in the example and the tests.
 */
package simhost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ti.dvt.ideadapter.AbstractIDECPUAdapter;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDECallStack;
import com.ti.dvt.ideadapter.IDESymbolFile;

/**
 * A simulated target on one CPU: little-endian, 32-bit addresses and words over byte-addressed
 * pages. Calls answer 0 on success and 1 where the simulated target cannot do what is asked.
 */
public class SimulatedCPUAdapter extends AbstractIDECPUAdapter {
   private static final String[] MEMORY_PAGES = { "Program", "Data", "IO" };

   private SimulatedIDEAdapter m_simulatedIDEAdapter;
   private boolean             m_bTargetConnected = false;
   private int                 m_nRunState        = IDECPU.TARGET_UNKNOWN;
   private boolean             m_bStdoutEnabled   = false;
   private int                 m_nRefreshDepth    = 0;
   private int                 m_nProbeRefreshDepth = 0;
   private Set<Long>           m_breakpointAddresses = new HashSet<Long>();
   private Set<String>         m_breakpointLines     = new HashSet<String>();
   private Map<Short, Map<Long, Integer>> m_memory = new HashMap<Short, Map<Long, Integer>>();
   private Map<String, Long>   m_symbols     = new LinkedHashMap<String, Long>();
   private List<IDESymbolFile> m_symbolFiles = new ArrayList<IDESymbolFile>();
   private Map<String, IDECPU.IIDECPUProbeHitListener> m_views = new LinkedHashMap<String, IDECPU.IIDECPUProbeHitListener>();
   private Set<String>         m_haltOnRefreshViews = new HashSet<String>();

   public SimulatedCPUAdapter(SimulatedIDEAdapter ideAdapter, IDECPU ideCPU) {
      super(ideAdapter, ideCPU);
      m_simulatedIDEAdapter = ideAdapter;
   }

   public IDECPU getParent() {
      return null;
   }

   public void connect() {
      // The simulated target needs no set-up; it waits for targetConnect.
   }

   public void disconnect() {
      m_bTargetConnected = false;
      m_nRunState        = IDECPU.TARGET_UNKNOWN;
   }

   // Refresh
   public int beginRefresh() {
      m_nRefreshDepth++;
      return 0;
   }

   public int endRefresh() {
      if(m_nRefreshDepth == 0) {
         return 1;
      }
      m_nRefreshDepth--;
      return 0;
   }

   public int probePointBeginRefresh() {
      m_nProbeRefreshDepth++;
      return 0;
   }

   public int probePointEndRefresh() {
      if(m_nProbeRefreshDepth == 0) {
         return 1;
      }
      m_nProbeRefreshDepth--;
      return 0;
   }

   // Target connecting/disconnecting
   public boolean isTargetConnected() {
      return m_bTargetConnected;
   }

   public boolean isTargetConnecting() {
      // The simulated target connects at once.
      return false;
   }

   public int targetConnect() {
      m_bTargetConnected = true;
      m_nRunState        = IDECPU.TARGET_HALTED;
      targetConnected();
      return 0;
   }

   public int targetDisconnect() {
      if(!m_bTargetConnected) {
         return 1;
      }
      targetDisconnecting();
      disconnect();
      targetDisconnected();
      return 0;
   }

   // Run/halt
   public boolean isBigEndian() {
      return false;
   }

   public boolean getTargetAccessibility() {
      return m_bTargetConnected;
   }

   public int getTargetRunningState() {
      return m_nRunState;
   }

   public int run() {
      if(!m_bTargetConnected) {
         return 1;
      }
      m_nRunState = IDECPU.TARGET_RUNNING;
      targetRunning();
      return 0;
   }

   public int halt() {
      if(!m_bTargetConnected) {
         return 1;
      }
      m_nRunState = IDECPU.TARGET_HALTED;
      targetHalted();
      return 0;
   }

   // Breakpoints
   public int addBreakpoint(long nAddress) {
      m_breakpointAddresses.add(nAddress);
      return 0;
   }

   public int addBreakpoint(String sFilename, int nLineNumber) {
      m_breakpointLines.add(sFilename + ":" + nLineNumber);
      return 0;
   }

   public int removeBreakpoint(long nAddress) {
      return m_breakpointAddresses.remove(nAddress) ? 0 : 1;
   }

   public int removeBreakpoint(String sFilename, int nLineNumber) {
      return m_breakpointLines.remove(sFilename + ":" + nLineNumber) ? 0 : 1;
   }

   // Memory
   public String[] getMemoryPages() {
      return MEMORY_PAGES.clone();
   }

   public short getWordSizeInBits(short nPage) {
      return 32;
   }

   public short getAddressSizeInBits(short nPage) {
      return 32;
   }

   public short getAddressableDataSizeInBits(short nPage) {
      return 8;
   }

   /**
    * Elements of rwType BYTES, SHORTS or WORDS are 1, 2 or 4 addresses apart.
    */
   public int readMemory(long nAddress, short nPage, int rwType, int[] nBuffer) {
      Map<Long, Integer> page = m_memory.get(nPage);
      for(int i = 0; i < nBuffer.length; i++) {
         Integer nValue = (page == null) ? null : page.get(nAddress + ((long)i << rwType));
         nBuffer[i] = (nValue == null) ? 0 : nValue;
      }
      return 0;
   }

   public int writeMemory(long nAddress, short nPage, int rwType, int[] nBuffer) {
      Map<Long, Integer> page = m_memory.get(nPage);
      if(page == null) {
         page = new HashMap<Long, Integer>();
         m_memory.put(nPage, page);
      }
      for(int i = 0; i < nBuffer.length; i++) {
         page.put(nAddress + ((long)i << rwType), nBuffer[i]);
      }
      memoryUpdate(nAddress, nPage, rwType, nBuffer.clone());
      return 0;
   }

   // Program and symbols
   public int loadProgram(String sFilename) {
      if(!m_simulatedIDEAdapter.resolve(sFilename).isFile()) {
         return 1;
      }
      startProgramLoading();
      targetProgramLoaded();
      return 0;
   }

   /**
    * Reads a text file of "name address" lines; the address is decimal or 0x hexadecimal.
    */
   public int loadSymbols(String sFilename, long nCodeStart, long nDataStart) {
      try(BufferedReader reader = new BufferedReader(new FileReader(m_simulatedIDEAdapter.resolve(sFilename)))) {
         String sLine;
         while((sLine = reader.readLine()) != null) {
            String[] aField = sLine.trim().split("\\s+");
            if(aField.length == 2) {
               m_symbols.put(aField[0], Long.decode(aField[1]));
            }
         }
      } catch(IOException | NumberFormatException e) {
         return 1;
      }
      m_symbolFiles.add(new IDESymbolFile(sFilename, nCodeStart, nDataStart));
      symbolFileLoadedEvent();
      return 0;
   }

   public IDESymbolFile[] getSymbolFileList() {
      return m_symbolFiles.toArray(new IDESymbolFile[0]);
   }

   public int lookupSymbolValue(String sSymbol, long[] nValue) {
      if(!m_symbols.containsKey(sSymbol)) {
         return 1;
      }
      nValue[0] = m_symbols.get(sSymbol);
      return 0;
   }

   public int lookupSymbol(long nAddress, short nPage, StringBuffer sSymbol) {
      for(Map.Entry<String, Long> symbol : m_symbols.entrySet()) {
         if(symbol.getValue() == nAddress) {
            sSymbol.append(symbol.getKey());
            return 0;
         }
      }
      return 1;
   }

   /**
    * A symbol gives its address; a plain number gives itself and the symbol at it, if any.
    */
   public int evaluate(String sExpression, long[] nResult, StringBuffer sSymbolResult) {
      String sName = sExpression.trim();
      if(m_symbols.containsKey(sName)) {
         nResult[0] = m_symbols.get(sName);
         sSymbolResult.append(sName);
         return 0;
      }
      try {
         nResult[0] = Long.decode(sName);
      } catch(NumberFormatException e) {
         return 1;
      }
      lookupSymbol(nResult[0], (short)0, sSymbolResult);
      return 0;
   }

   public int evaluate(String sExpression, long[] nResult, StringBuffer sSymbolResult, int timeOut) {
      // The simulated target answers at once, well within any time-out.
      return evaluate(sExpression, nResult, sSymbolResult);
   }

   public IDECallStack getCallStack() {
      return (m_nRunState == IDECPU.TARGET_HALTED) ? new IDECallStack() : null;
   }

   // Source files
   public int getSourcePathName(String sSourceFileName, StringBuffer sSourcePathName) {
      File file = m_simulatedIDEAdapter.resolve(sSourceFileName);
      if(!file.isFile()) {
         return 1;
      }
      sSourcePathName.append(file.getPath());
      return 0;
   }

   public int openSourceFile(String sSourceFileName, long nLineNumber) {
      return m_simulatedIDEAdapter.resolve(sSourceFileName).isFile() ? 0 : 1;
   }

   // Events and views
   public void enableStdoutEvent(boolean bEnable) {
      m_bStdoutEnabled = bEnable;
   }

   public boolean isStdoutEnabled() {
      return m_bStdoutEnabled;
   }

   public void registerView(String viewName, IDECPU.IIDECPUProbeHitListener listener) {
      m_views.put(viewName, listener);
   }

   public void deRegisterView(String viewName) {
      m_views.remove(viewName);
      m_haltOnRefreshViews.remove(viewName);
   }

   public void setHaltOnRefresh(String viewName, boolean state) {
      if(state) {
         m_haltOnRefreshViews.add(viewName);
      } else {
         m_haltOnRefreshViews.remove(viewName);
      }
   }

   // What the target does by itself
   /**
    * The target hits a probe point: each registered view's listener is called, and the target
    * halts if a view asked for halt on refresh.
    */
   public void hitProbePoint() {
      for(IDECPU.IIDECPUProbeHitListener listener : new ArrayList<IDECPU.IIDECPUProbeHitListener>(m_views.values())) {
         probepointHit(listener);
      }
      if(!m_haltOnRefreshViews.isEmpty()) {
         halt();
      }
   }

   /**
    * The target writes console text; it reaches the CPU only while stdout events are enabled.
    */
   public void writeConsole(String sText) {
      if(m_bStdoutEnabled) {
         stdout(sText);
      }
   }
}
