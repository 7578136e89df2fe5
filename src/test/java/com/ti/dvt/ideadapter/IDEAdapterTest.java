/*
 * Has one test per use of the library, each starting from the shared fixture. They cover listing
 * and connecting, disposal on disconnect, run control, breakpoints, memory, symbols, source files,
 * refresh and views, event delivery, properties, and the current board and CPU. Most tests connect
 * the IDE first, because that is what gives each CPU its adapter.
 */
package com.ti.dvt.ideadapter;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each use of the library, from a caller's start through it.
 */
public class IDEAdapterTest extends SimulatedHostTest {
   /**
    * JUnit gives each test a fresh temporary folder and deletes it afterwards; the program, symbol
    * and source files live there.
    */
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   @Test
   public void exploresTheIDE() {
      // No IDE is running before connect; after connect the list holds m_ide alone.
      assertEquals(0, m_ideAdapter.getRunningIDEList().length);
      assertArrayEquals(m_ideAdapter.getCPUList(m_ideBoard), m_ideBoard.getCPUList());
      // A CPU's name joins its board name and its own name.
      assertEquals("SimBoard/DSP_0", m_dsp.toString());
      m_ide.connect();
      assertArrayEquals(new IDE[] { m_ide }, m_ideAdapter.getRunningIDEList());
      assertEquals(2, m_ideAdapter.getSelectedCPUList().length);
   }

   @Test
   public void connectsEachCPUWhenItsIDEConnects() {
      m_ide.connect();
      assertSame(m_dsp, m_dsp.getIDECPUAdapter().getIDECPU());
      assertSame(m_arm, m_arm.getIDECPUAdapter().getIDECPU());
      // The IDE fires event 0 once the CPUs have connected, yet each CPU's event 6 is recorded
      // before the test's own listener sees event 0. Both CPUs share one open, so create runs only
      // once.
      assertEquals(Arrays.asList("6 SimBoard/DSP_0", "6 SimBoard/ARM_0", "0 SimIDE"), m_ideEvents);
      assertEquals(Arrays.asList("create SimIDE"), m_ideAdapter.getCalls());
   }

   @Test
   public void disposesEachCPUWhenItsIDEDisconnects() {
      m_ide.connect();
      // This listener is added after connect, so it sits behind the CPUs. At each event 7 it
      // records the index of the last adapter call.
      final List<Integer> destroysAtEvent7 = new ArrayList<Integer>();
      m_ide.addEventListener(new IDE.IIDEEventListener() {
         public void onIDEEvent(int event, String data) {
            if(event == 7) {
               destroysAtEvent7.add(m_ideAdapter.getCalls().size() - 1);
            }
         }
      });
      m_ide.disconnect();
      assertNull(m_dsp.getIDECPUAdapter());
      assertNull(m_arm.getIDECPUAdapter());
      assertTrue(m_ideEvents.containsAll(Arrays.asList("7 SimBoard/DSP_0", "7 SimBoard/ARM_0")));
      // Both indexes are 0, so only create had happened when each CPU announced its disconnect;
      // destroy comes after the last CPU's close.
      assertEquals(Arrays.asList(0, 0), destroysAtEvent7);
      assertEquals(Arrays.asList("create SimIDE", "destroy SimIDE"), m_ideAdapter.getCalls());
      // Reconnecting brings no adapters back, because dispose took the CPUs off the IDE's
      // listeners.
      m_ide.connect();
      assertNull("a disposed CPU no longer listens to its IDE", m_dsp.getIDECPUAdapter());
   }

   @Test
   public void handsTargetConnectionAndRunControlOn() {
      m_ide.connect();
      assertEquals(0, m_dsp.targetConnect());
      assertTrue(m_dsp.isTargetConnected());
      assertFalse(m_dsp.isTargetConnecting());
      assertTrue(m_dsp.isTargetAccessible());
      assertFalse(m_dsp.isBigEndian());
      assertEquals(0, m_dsp.run());
      assertEquals(IDECPU.TARGET_RUNNING, m_dsp.getTargetRunningState());
      assertFalse(m_dsp.isTargetSuspended());
      assertEquals(0, m_dsp.halt());
      assertTrue(m_dsp.isTargetSuspended());
      assertEquals(0, m_dsp.targetDisconnect());
      assertFalse(m_dsp.isTargetConnected());
      // Once the target is disconnected, the simulated adapter refuses to run and returns 1.
      assertTrue(m_dsp.run() != 0);
   }

   @Test
   public void handsBreakpointsOn() {
      m_ide.connect();
      assertEquals(0, m_dsp.addBreakpoint(0x100));
      assertEquals(0, m_dsp.addBreakpoint("main.c", 12));
      assertEquals(0, m_dsp.removeBreakpoint(0x100));
      assertEquals(0, m_dsp.removeBreakpoint("main.c", 12));
      // The breakpoint was already removed, so removing it again fails.
      assertTrue(m_dsp.removeBreakpoint("main.c", 12) != 0);
   }

   @Test
   public void readsBackWrittenMemory() {
      m_ide.connect();
      assertEquals(3, m_dsp.getMemoryPages().length);
      assertEquals(32, m_dsp.getWordSizeInBits((short)1));
      assertEquals(32, m_dsp.getAddressSizeInBits((short)1));
      assertEquals(8, m_dsp.getAddressableDataSizeInBits((short)1));
      assertEquals(0, m_dsp.writeMemory(0x2000, (short)1, IDECPU.WORDS, new int[] { 5, 6 }));
      int[] nBuffer = new int[3];
      // The buffer is one element longer than the write. The unwritten third element reads as 0,
      // giving 5, 6, 0.
      assertEquals(0, m_dsp.readMemory(0x2000, (short)1, IDECPU.WORDS, nBuffer));
      assertArrayEquals(new int[] { 5, 6, 0 }, nBuffer);
   }

   @Test
   public void loadsProgramAndLooksUpSymbols() throws Exception {
      m_ide.connect();
      File program = m_folder.newFile("app.out");
      File symbols = m_folder.newFile("app.sym");
      // Symbol lines are "name address" and are parsed by Long.decode, so 0x400 becomes 1024 and
      // 0x8000 becomes 32768.
      Files.write(symbols.toPath(), Arrays.asList("main 0x400", "counter 0x8000"));
      m_dsp.targetConnect();
      assertEquals(0, m_dsp.loadProgram(program.getPath()));
      assertEquals(0, m_dsp.loadSymbols(symbols.getPath(), 0, 0));
      assertEquals(symbols.getPath(), m_dsp.getSymbolFileList()[0].toString());
      StringBuffer sSymbol = new StringBuffer();
      assertEquals(0, m_dsp.lookupSymbol(0x400, (short)0, sSymbol));
      assertEquals("main", sSymbol.toString());
      long[] nValue = new long[1];
      assertEquals(0, m_dsp.lookupSymbolValue("counter", nValue));
      assertEquals(0x8000, nValue[0]);
      long[] nResult = new long[1];
      assertEquals(0, m_dsp.evaluate("counter", nResult, new StringBuffer()));
      assertEquals(0x8000, nResult[0]);
      // "missing" is neither a loaded symbol nor a number, so evaluate fails even with a time-out.
      assertTrue(m_dsp.evaluate("missing", nResult, new StringBuffer(), 100) != 0);
      // targetConnect left the target halted, and the simulated target gives a call stack only
      // when halted.
      assertNotNull(m_dsp.getCallStack());
   }

   @Test
   public void resolvesSourceFilesAndShowsTheIDE() throws Exception {
      m_ide.connect();
      File source = m_folder.newFile("main.c");
      // Relative file names now resolve against the temporary folder, so "main.c" finds the file
      // created above.
      m_ideAdapter.setCurrentDirectory(m_folder.getRoot().getPath());
      assertEquals(new File(new File(m_folder.getRoot(), "proj"), "a.c").getPath(), m_ideAdapter.getProjectFile("proj", "a.c"));
      StringBuffer sPath = new StringBuffer();
      assertEquals(0, m_dsp.getSourcePathName("main.c", sPath));
      assertEquals(source.getPath(), sPath.toString());
      assertEquals(0, m_dsp.openSourceFile("main.c", 3));
      // Opening a source file makes the IDE visible, and the adapter records that call.
      assertTrue(m_ideAdapter.getCalls().contains("setVisible SimIDE true"));
   }

   @Test
   public void handsRefreshViewsAndProbePointsOn() {
      m_ide.connect();
      assertEquals(0, m_dsp.beginRefresh());
      assertEquals(0, m_dsp.endRefresh());
      // No refresh is open at this point, so the unmatched end fails.
      assertTrue(m_dsp.endRefresh() != 0);
      assertEquals(0, m_dsp.probePointBeginRefresh());
      assertEquals(0, m_dsp.probePointEndRefresh());
      final int[] nHits = new int[1];
      m_dsp.registerView("graph", new IDECPU.IIDECPUProbeHitListener() {
         public void onIDECPUProbeHit() {
            nHits[0]++;
         }
      });
      m_dsp.setHaltOnRefresh("graph", true);
      m_dsp.targetConnect();
      m_dsp.run();
      // The registered view's listener runs once, and because it asked for halt on refresh the
      // running target halts.
      target(m_dsp).hitProbePoint();
      assertEquals(1, nHits[0]);
      assertTrue(m_dsp.isTargetSuspended());
      m_dsp.deRegisterView("graph");
      // Deregistering removes both the view and its halt flag, so this hit calls nothing.
      target(m_dsp).hitProbePoint();
      assertEquals(1, nHits[0]);
   }

   @Test
   public void deliversTargetEventsToListeners() {
      m_ide.connect();
      final List<Integer> plain = new ArrayList<Integer>();
      final List<Object> data = new ArrayList<Object>();
      final List<String> text = new ArrayList<String>();
      m_dsp.addEventListener(new IDECPU.IIDECPUEventListener() {
         public void onIDECPUEvent(int event) {
            plain.add(event);
         }
      });
      // IDECPUEventListener2 is an inner class of IDECPU, so it is created through the CPU
      // instance.
      m_dsp.addEventListener(m_dsp.new IDECPUEventListener2() {
         public void onIDECPUEvent(int event, Object eventData) {
            data.add(eventData);
         }
      });
      m_dsp.addEventListener(new IDECPU.IIDECPUStdoutListener() {
         public void onIDECPUStdout(String sData) {
            text.add(sData);
         }
      });
      m_dsp.targetConnect();
      m_dsp.writeMemory(0x10, (short)2, IDECPU.BYTES, new int[] { 9 });
      IDECPUProfileMetaData metaData = new IDECPUProfileMetaData();
      target(m_dsp).profilingStateChange(metaData);
      target(m_dsp).writeConsole("hello");
      assertEquals(Arrays.asList(IDECPU.IIDECPUEventListener.CPU_CONNECTED, IDECPU.IIDECPUEventListener.CPU_ON_MEMORY_UPDATE,
                                 IDECPU.IIDECPUEventListener.CPU_PROFILING_STATE_CHANGE), plain);
      // Index 1 is the memory-update event, whose data is an EventSource holding the write's
      // address, page, type and buffer.
      IDECPU.EventSource eventSource = (IDECPU.EventSource)data.get(1);
      assertEquals(IDECPU.IIDECPUEventListener.CPU_ON_MEMORY_UPDATE, eventSource.event);
      assertEquals(0x10, eventSource.nAddress);
      assertEquals(2, eventSource.nPage);
      assertEquals(IDECPU.BYTES, eventSource.rwType);
      assertArrayEquals(new int[] { 9 }, eventSource.nBuffer);
      // The profiling event passes on the same metadata object it was given.
      assertSame(metaData, data.get(2));
      assertEquals(Arrays.asList("hello"), text);
   }

   @Test
   public void readsIDEProperties() {
      m_ideAdapter.getProperties().setProperty("clock", "150");
      // This value is past int's range, so it is read with getLongProperty.
      m_ideAdapter.getProperties().setProperty("memory", "8589934592");
      assertEquals(150, m_ideAdapter.getIntProperty("clock"));
      assertEquals(8589934592L, m_ideAdapter.getLongProperty("memory"));
   }

   @Test
   public void keepsCurrentBoardAndCPUUntilTheyAreDisposed() {
      m_ide.connect();
      IDEAdapterManager.setCurrentIDEBoard(m_ideBoard);
      IDEAdapterManager.setCurrentIDECPU(m_arm);
      assertSame(m_ideBoard, IDEAdapterManager.getCurrentIDEBoard());
      assertSame(m_arm, IDEAdapterManager.getCurrentIDECPU());
      // Disconnecting disposes the CPUs, and dispose clears the manager's current board and CPU.
      m_ide.disconnect();
      assertNull(IDEAdapterManager.getCurrentIDEBoard());
      assertNull(IDEAdapterManager.getCurrentIDECPU());
   }
}
