/*
 * Starts the matrix MIDlet once on a headless emulated phone and tests it through the screens a
 * user sees. Static helpers reach the shared MIDlet and display, fire commands by label, fill text
 * fields and read alert text. Each test first returns to the main form, dismissing any alert or
 * leaving the input form, so a test does not depend on where the previous one left the screen.
 */
package com.calculator.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**Runs Matrix Guy on MicroEmulator's headless phone and drives it as a user does.
 * The one MIDlet is shared: the tests run in name order, and Exit comes last*/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatrixCalculatorTest
{
    /**
     * Row-major 3×3 matrix [[2,0,1],[1,3,2],[1,1,2]]; its determinant is 2·(3·2−2·1) − 0 +
     * 1·(1·1−3·1) = 8 − 2 = 6
     */
    private static final String[] SQUARE = {"2", "0", "1", "1", "3", "2", "1", "1", "2"};
    /**
     * Adjoint of SQUARE, row by row, with four spaces after each entry and a newline after each
     * row; the zero cofactor prints as -0.0, so the expected text must carry that sign
     */
    private static final String ADJOINT = "4.0    1.0    -3.0    \n-0.0    3.0    -3.0    \n-2.0    -2.0    6.0    \n";
    /**
     * Set once by startPhone and shared by every test, so screen state carries from one test to
     * the next
     */
    private static MatrixCalculator midlet;
    private static DisplayAccess phone;
    private static Displayable firstScreen;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        // Loading the MIDlet with the system class loader makes its class the same one this test
        // sees, which the cast below needs
        Headless.main(new String[] {"--usesystemclassloader", "com.calculator.matrix.MatrixCalculator"});
        // Polls with no time limit until the display exists and shows a screen; if the MIDlet
        // never shows one, the setup blocks
        while (MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null)
        {
            Thread.sleep(20);
        }
        midlet = (MatrixCalculator) MIDletBridge.getMIDletAccess().midlet;
        phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        firstScreen = phone.getCurrent();
    }

    /**Lets the phone show all that was asked of it, and returns the screen it shows*/
    private static Displayable settle() throws InterruptedException
    {
        // callSerially runs the task only after earlier display events, so by the time the latch
        // opens, screen changes already asked for have been made
        final CountDownLatch shown = new CountDownLatch(1);
        phone.getDisplay().callSerially(new Runnable()
        {
            public void run()
            {
                shown.countDown();
            }
        });
        assertTrue(shown.await(5, TimeUnit.SECONDS));
        return phone.getCurrent();
    }

    /**
     * Fails the test unless the settled screen has this title; returns that screen
     */
    private static Displayable await(String title) throws InterruptedException
    {
        assertEquals(title, settle().getTitle());
        return phone.getCurrent();
    }

    /**Fires the command with this label from the current screen; a focused field's own commands come last*/
    private static void fire(String label) throws Exception
    {
        // The command list isn't public on Displayable, so it is read by reflection as a Vector
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Displayable screen = phone.getCurrent();
        Command found = null;
        // Keeps the last command whose label matches, not the first
        for (Object command : (Vector) getCommands.invoke(screen))
        {
            if (((Command) command).getLabel().equals(label))
            {
                found = (Command) command;
            }
        }
        assertNotNull("No command " + label + " on " + screen.getTitle(), found);
        phone.commandAction(found, screen);
    }

    /**Reads the text of the alert with this title, then dismisses it*/
    private static String alert(String title) throws Exception
    {
        Alert alert = (Alert) await(title);
        // The alert is dismissed before its text is read; the Alert object still holds the text
        phone.commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }

    /**
     * Sets the fields in item order; fewer values leave later fields as they were, and more values
     * than items fail in form.get
     */
    private static Form fill(Form form, String... values)
    {
        for (int i = 0; i < values.length; i++)
        {
            ((TextField) form.get(i)).setString(values[i]);
        }
        return form;
    }

    private static Form mainForm() throws Exception
    {
        // An alert from an earlier test is dismissed first, so the title check below sees the form
        // under it
        if (settle() instanceof Alert)
        {
            phone.commandAction(Alert.DISMISS_COMMAND, phone.getCurrent());
        }
        if (settle().getTitle().equals("Input Elements"))
        {
            fire("Back");
        }
        return (Form) await("Matrix Guy");
    }

    /**Enters the size on the main form and the elements on the input form*/
    private static Form enter(int rows, int columns, String... elements) throws Exception
    {
        // Rows go in the first field and columns in the second
        fill(mainForm(), "" + rows, "" + columns);
        fire("OK");
        return fill((Form) await("Input Elements"), elements);
    }

    /**
     * Enters a matrix, fires the operation and returns the text of the alert with this title,
     * which is then dismissed
     */
    private static String answer(String command, String title, int rows, int columns, String... elements) throws Exception
    {
        enter(rows, columns, elements);
        fire(command);
        return alert(title);
    }

    private static String text(Form form, int item)
    {
        return ((TextField) form.get(item)).getString();
    }

    @Test
    public void aboutNamesVersionAndMaker() throws Exception
    {
        mainForm();
        fire("About");
        assertEquals("Matrix Guy 1.0.1 \nDesigned by Acme Labs, 2011\n", alert("About"));
    }

    @Test
    public void adjointOfASquareMatrixOnly() throws Exception
    {
        assertEquals(ADJOINT, answer("Adjoint", "Adjoint", 3, 3, SQUARE));
        assertEquals("This is not a square matrix", answer("Adjoint", "Error", 2, 3, "1", "2", "3", "4", "5", "6"));
    }

    @Test
    public void adjointAndInverseOfAOneByOneMatrix() throws Exception
    {
        // A 1×1 adjoint is the single entry 1; the inverse is shown as the reciprocal of the
        // determinant times that adjoint
        assertEquals("1.0    \n", answer("Adjoint", "Adjoint", 1, 1, "4"));
        assertEquals("Inverse :(1 / 4.0) *\n1.0    \n", answer("Inverse", "Inverse", 1, 1, "4"));
        assertEquals("Determinant is 4.0", answer("Determinant", "Answer", 1, 1, "4"));
    }

    @Test
    public void backKeepsRowsAndColumns() throws Exception
    {
        // No elements are given, so the input form is left as it opened
        enter(2, 3);
        fire("Back");
        Form main = (Form) await("Matrix Guy");
        assertEquals("2", text(main, 0));
        assertEquals("3", text(main, 1));
    }

    @Test
    public void clearAllEmptiesEveryFieldOfBothForms() throws Exception
    {
        Form input = enter(1, 2, "1", "2");
        fire("Clear All");
        assertEquals("", text(input, 0) + text(input, 1));
        Form main = mainForm();
        fire("Clear All");
        assertEquals("", text(main, 0) + text(main, 1));
    }

    @Test
    public void clearDropsTheLastCharacter() throws Exception
    {
        Form input = enter(1, 1, "12");
        fire("Clear");
        assertEquals("1", text(input, 0));
    }

    @Test
    public void decimalPointIsAddedOnce() throws Exception
    {
        Form input = enter(1, 1, "7");
        fire("DecimalPoint");
        assertEquals("7.", text(input, 0));
        fill(input, "2.5");
        fire("DecimalPoint");
        assertEquals("2.5", text(input, 0));
    }

    @Test
    public void determinantOfAFullSquareMatrixOnly() throws Exception
    {
        assertEquals("Determinant is 6.0", answer("Determinant", "Answer", 3, 3, SQUARE));
        assertEquals("Determinant does not exist", answer("Determinant", "Error", 2, 3, "1", "2", "3", "4", "5", "6"));
        // Four fields get three values, so one stays empty and is counted in the message
        assertEquals("1 field(s) are empty", answer("Determinant", "Error", 2, 2, "1", "2", "3"));
        // A lone minus sign is refused as a number
        assertEquals("Please enter a number", answer("Determinant", "Error", 1, 1, "-"));
    }

    @Test
    public void inverseOfASquareMatrixOnly() throws Exception
    {
        assertEquals("Inverse :(1 / 6.0) *\n" + ADJOINT, answer("Inverse", "Inverse", 3, 3, SQUARE));
        assertEquals("This is not a square matrix", answer("Inverse", "Error", 2, 3, "1", "2", "3", "4", "5", "6"));
    }

    @Test
    public void inverseOfASingularMatrixDoesNotExist() throws Exception
    {
        // [[1,2],[2,4]] has determinant 1·4 − 2·2 = 0
        assertEquals("The inverse does not exist", answer("Inverse", "No Inverse", 2, 2, "1", "2", "2", "4"));
        // After the alert is dismissed, the input form is shown again
        await("Input Elements");
    }

    @Test
    public void okOpensAFieldForEachElement() throws Exception
    {
        Form input = enter(2, 3);
        // A 2×3 size opens 2·3 = 6 fields, labelled row by row
        assertEquals(6, input.size());
        assertEquals("Row 1 Column 1", input.get(0).getLabel());
        assertEquals("Row 2 Column 3", input.get(5).getLabel());
        // An empty row count is refused; the next two entries show that "-" and 0 are refused too
        fill(mainForm(), "", "3");
        fire("OK");
        assertEquals("Please enter a number", alert("Error"));
        fill(mainForm(), "-", "3");
        fire("OK");
        assertEquals("Please enter a number", alert("Error"));
        fill(mainForm(), "0", "3");
        fire("OK");
        assertEquals("Please enter a non zero positive number", alert("Error"));
    }

    @Test
    public void pauseAndResumeKeepTheEnteredElements() throws Exception
    {
        enter(1, 2, "1", "2");
        // Pausing and restarting go through the emulator's MIDlet access, as the phone would do
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Form input = (Form) await("Input Elements");
        assertEquals("12", text(input, 0) + text(input, 1));
    }

    @Test
    public void productOfAMatrixAndItsAdjointIsTheDeterminantTimesIdentity() throws Exception
    {
        enter(3, 3);//getTranspose, under getAdjoint, takes its size from the entered rows and columns
        float[][] matrix = {{4, -2, 1}, {3, 6, -4}, {2, 1, 8}};
        // For any square matrix A, A·adj(A) = det(A)·I; det here is 4·52 + 2·32 + 1·(−9) = 263
        float[][] product = midlet.product(matrix, midlet.getAdjoint(matrix));
        assertEquals(263, midlet.calculateDeterminant(matrix), 0);
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                // Off the diagonal the float sums may not cancel to exactly zero, hence the small
                // tolerance
                assertEquals(i == j ? 263 : 0, product[i][j], 0.001);
            }
        }
    }

    @Test
    public void signAndDecimalPointLeaveAnEmptyFieldEmpty() throws Exception
    {
        // The single field is set to the empty string, so Sign and DecimalPoint have no digits to
        // act on
        Form input = enter(1, 1, "");
        fire("Sign");
        assertEquals("", text(input, 0));
        fire("DecimalPoint");
        assertEquals("", text(input, 0));
    }

    @Test
    public void signTurnsTheNumberEachWay() throws Exception
    {
        Form input = enter(1, 1, "5");
        fire("Sign");
        assertEquals("-5", text(input, 0));
        fire("Sign");
        assertEquals("5", text(input, 0));
    }

    @Test
    public void startShowsTheMainForm()
    {
        // Captured in startPhone before any test ran, so it is the screen shown at start-up
        Form main = (Form) firstScreen;
        assertEquals("Matrix Guy", main.getTitle());
        assertEquals("Matrix Guy 1.0", main.getTicker().getString());
        assertEquals("Number of Rows", main.get(0).getLabel());
        assertEquals("Number of Columns", main.get(1).getLabel());
    }

    @Test
    public void transposeTurnsRowsIntoColumns() throws Exception
    {
        assertEquals("1.0    4.0    \n2.0    5.0    \n3.0    6.0    \n",
                answer("Transpose", "Transpose", 2, 3, "1", "2", "3", "4", "5", "6"));
    }

    /**Named to run last: Exit destroys the shared MIDlet*/
    @Test
    public void zExitDestroysTheMidlet() throws Exception
    {
        mainForm();
        fire("Exit");
        // Once Exit has destroyed it, the bridge no longer reports this MIDlet as current
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
