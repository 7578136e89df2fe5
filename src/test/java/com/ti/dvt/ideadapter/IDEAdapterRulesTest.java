/*
 * Checks the edge cases on top of the shared fixture: a CPU its board does not list, a failed IDE
 * create, finalize, and every CPU call made before the IDE connects. The event tests connect the
 * IDE first so the DSP has an adapter. They then check how stdout listeners are counted, what a
 * listener that removes another or throws does to delivery, and that a probe-point hit goes only
 * to its own listener.
 */
package com.ti.dvt.ideadapter;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules and error paths that the uses of the library rest on.
 */
public class IDEAdapterRulesTest extends SimulatedHostTest {

   // AbstractIDEAdapter

   @Test
   public void aCPUNotOnItsBoardGetsNoAdapterAndLeavesTheIDEUnopened() {
      // Built on the fixture's board, but the board's list holds only DSP_0 and ARM_0, so the
      // adapter cannot match this CPU.
      IDECPU stray = new IDECPU(m_ideBoard, "Missing", IDECPU.DSP, 0, 1, IDECPU.TYPE_SIMULATOR, 2);
      assertNull(m_ideAdapter.connect(stray));
      // No adapter was made, so the IDE was never opened and no create call was recorded.
      assertTrue(m_ideAdapter.m_ideList.isEmpty());
      assertTrue(m_ideAdapter.getCalls().isEmpty());
   }

   @Test
   public void aFailedCreateClosesTheIDEAgain() {
      // The simulated adapter fails to create this IDE. The open count goes 0 to 1 and is closed
      // back to 0, which is why other.open() below returns true.
      IDE other = new IDE(m_ideAdapter, "Other");
      assertFalse(m_ideAdapter.open(other));
      assertFalse(m_ideAdapter.m_ideList.contains(other));
      assertTrue("closed again, so the next open is the first", other.open());
   }

   @Test
   public void finalizeDisconnectsTrackedAdaptersAndDestroysListedIDEs() throws Throwable {
      m_ide.connect();
      // The IDE is already open from connect, so this raises its count without a second create;
      // finalize still destroys it only once.
      m_ideAdapter.open(m_ide);
      m_ideAdapter.finalize();
      assertTrue(m_ideAdapter.m_ideCPUList.isEmpty());
      assertTrue(m_ideAdapter.m_ideList.isEmpty());
      assertEquals(Arrays.asList("create SimIDE", "destroy SimIDE"), m_ideAdapter.getCalls());
   }

   // IDECPU before its adapter connects

   @Test
   public void anUnconnectedCPUAnswersWithoutAnAdapter() {
      // m_ide is not connected, so m_dsp has no adapter: int calls give -1, booleans false, and
      // objects null. The exception is getSymbolFileList, which gives an empty array.
      StringBuffer sBuffer = new StringBuffer();
      assertEquals(-1, m_dsp.targetConnect());
      assertEquals(-1, m_dsp.targetDisconnect());
      assertFalse(m_dsp.isTargetConnected());
      assertFalse(m_dsp.isTargetConnecting());
      assertEquals(-1, m_dsp.getTargetRunningState());
      assertFalse(m_dsp.isTargetSuspended());
      assertFalse(m_dsp.isBigEndian());
      assertFalse(m_dsp.isTargetAccessible());
      assertEquals(-1, m_dsp.run());
      assertEquals(-1, m_dsp.halt());
      assertEquals(-1, m_dsp.addBreakpoint(0x100));
      assertEquals(-1, m_dsp.removeBreakpoint("main.c", 1));
      assertNull(m_dsp.getMemoryPages());
      assertEquals(-1, m_dsp.getWordSizeInBits((short)0));
      assertEquals(-1, m_dsp.readMemory(0, (short)0, IDECPU.WORDS, new int[1]));
      assertEquals(-1, m_dsp.writeMemory(0, (short)0, IDECPU.WORDS, new int[1]));
      assertEquals(-1, m_dsp.loadProgram("app.out"));
      assertEquals(-1, m_dsp.loadSymbols("app.sym", 0, 0));
      assertEquals(0, m_dsp.getSymbolFileList().length);
      assertEquals(-1, m_dsp.lookupSymbol(0, (short)0, sBuffer));
      assertEquals(-1, m_dsp.evaluate("main", new long[1], sBuffer));
      assertNull(m_dsp.getCallStack());
      assertEquals(-1, m_dsp.openSourceFile("main.c", 1));
      assertEquals(-1, m_dsp.beginRefresh());
      assertEquals(-1, m_dsp.probePointEndRefresh());
      assertNull(m_dsp.getParent());
      // Without an adapter, openSourceFile must not reach the IDE to show it.
      assertFalse(m_ideAdapter.getCalls().contains("setVisible SimIDE true"));
   }

   // Events

   private static class Recorder implements IDECPU.IIDECPUEventListener, IDECPU.IIDECPUStdoutListener {
      List<String> m_received = new ArrayList<String>();

      public void onIDECPUEvent(int event) {
         m_received.add("event " + event);
      }

      public void onIDECPUStdout(String data) {
         m_received.add("stdout " + data);
      }
   }

   /**
    * Stdout stays on while at least one registered stdout listener remains.
    */
   @Test
   public void theFirstStdoutListenerTurnsStdoutOnAndTheLastRemovalOff() {
      m_ide.connect();
      Recorder first = new Recorder();
      Recorder second = new Recorder();
      m_dsp.addEventListener(first);
      assertTrue(target(m_dsp).isStdoutEnabled());
      m_dsp.addEventListener(second);
      // Removing a listener that was never added must not lower the count, so one listener is
      // still counted after first goes.
      m_dsp.removeEventListener(new Recorder());
      m_dsp.removeEventListener(first);
      assertTrue("an unregistered listener is not counted", target(m_dsp).isStdoutEnabled());
      // targetConnect delivers CPU event 5 to second, ahead of the console text.
      m_dsp.targetConnect();
      target(m_dsp).writeConsole("text");
      assertEquals("a listener of both kinds gets text only as stdout", Arrays.asList("event 5", "stdout text"), second.m_received);
      m_dsp.removeEventListener(second);
      assertFalse(target(m_dsp).isStdoutEnabled());
      // Re-adding first and then disconnecting means this removal runs after the adapter is
      // disposed, and it must not throw.
      m_dsp.addEventListener(first);
      m_ide.disconnect();
      m_dsp.removeEventListener(first);
   }

   /**
    * The remover is added first and drops removed during each of the two events, from
    * targetConnect and halt, so removed never receives anything.
    */
   @Test
   public void aListenerRemovedWhileAnEventFiresIsSkippedAndDropped() {
      m_ide.connect();
      final Recorder removed = new Recorder();
      final List<Integer> remover = new ArrayList<Integer>();
      m_dsp.addEventListener(new IDECPU.IIDECPUEventListener() {
         public void onIDECPUEvent(int event) {
            remover.add(event);
            m_dsp.removeEventListener(removed);
         }
      });
      m_dsp.addEventListener(removed);
      m_dsp.targetConnect();
      m_dsp.halt();
      assertEquals(2, remover.size());
      assertTrue(removed.m_received.isEmpty());
   }

   /**
    * The throwing listener is added first, yet after must still get event 5 from targetConnect.
    */
   @Test
   public void aListenerThatThrowsDoesNotStopTheRest() {
      m_ide.connect();
      Recorder after = new Recorder();
      m_dsp.addEventListener(new IDECPU.IIDECPUEventListener() {
         public void onIDECPUEvent(int event) {
            throw new IllegalStateException("listener fails");
         }
      });
      m_dsp.addEventListener(after);
      m_dsp.targetConnect();
      assertEquals(Arrays.asList("event 5"), after.m_received);
   }

   @Test
   public void aProbePointHitCallsOnlyTheListenerGiven() {
      m_ide.connect();
      Recorder registered = new Recorder();
      m_dsp.addEventListener(registered);
      final int[] nHits = new int[1];
      // The listener is passed straight in and never registered; the assertions require that only
      // it runs and registered gets no event.
      target(m_dsp).probepointHit(new IDECPU.IIDECPUProbeHitListener() {
         public void onIDECPUProbeHit() {
            nHits[0]++;
         }
      });
      assertEquals(1, nHits[0]);
      assertTrue(registered.m_received.isEmpty());
   }
}
