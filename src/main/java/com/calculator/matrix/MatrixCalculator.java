/*
 * A Java ME calculator that reads a matrix's size, builds one text field per element, and shows
 * its determinant, transpose, adjoint or inverse in alerts. startApp runs initDoItOnes once to
 * build the two forms, their commands and listeners, then getMainWindow shows the size form. OK
 * stores noOfRows and noOfColumns and calls getInputWindow, which builds fieldMatrix to that size.
 * Each operation on the input form first calls isAccurate, which refills the shared matrix field,
 * and then works on that matrix. The determinant uses cofactor expansion along the first row; the
 * adjoint and inverse are built from it through the cofactor matrix.
 */
package com.calculator.matrix;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**Matrix Guy, A dedicated Matrix Calculator for Java Mobile devices
 */
public class MatrixCalculator extends MIDlet
{
    //CLASS VARIABLES
    private Alert about, answerAlert, notASquareMatrix;
    /**
     * Set only by the OK handler. They size fieldMatrix and matrix and bound the loops in
     * isAccurate, getTranspose and the input form's Clear All.
     */
    private int noOfRows, noOfColumns;
    /**
     * matrix is replaced on each successful isAccurate call. matrixTransposed holds the last
     * transpose, noOfColumns x noOfRows.
     */
    private float[][] matrix, matrixTransposed;
    private Form mainWindow, inputWindow;
    private Ticker ticker;
    /**
     * fieldMatrix is reallocated by every getInputWindow call, so earlier element entries are lost
     * when the size is entered again.
     */
    private TextField fieldRows, fieldColumns, fieldMatrix[][];
    /**
     * One clearAllCommand object is added to both forms, and each form's listener gives it its own
     * meaning. A lower priority value marks a more important command in the menu.
     */
    private Command okCommand, signCommand, exitCommand, backCommand, decimalPoint,
            determinantCommand, adjointCommand, inverseCommand, transposeCommand,
            aboutCommand, clearCommand, clearAllCommand;
    private Display display;

    public void startApp()
    {
        if (display == null)//startApp runs again on each resume from a pause
        {
            initDoItOnes();
            getMainWindow();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /** Creates the interface to be displayed on the Screen*/
    public void getMainWindow()
    {
        // An Item may belong to only one Form, and appending it again raises
        // IllegalStateException. Emptying the form first lets Back re-add the same two size
        // fields.
        mainWindow.deleteAll();
        mainWindow.append(fieldRows);
        mainWindow.append(fieldColumns);
        display.setCurrent(mainWindow);
    }

    /**Utility Function to initialise variable parameters*/
    public void initDoItOnes()
    {
        about = new Alert("About", "Matrix Guy 1.0.1 \nDesigned by Acme Labs, 2011\n", null, AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it. The error alerts below close on
        // their own after 3000 ms.
        about.setTimeout(Alert.FOREVER);
        ticker = new Ticker("Matrix Guy 1.0");
        display = Display.getDisplay(this);
        notASquareMatrix = new Alert("Error", "This is not a square matrix", 
                null, AlertType.ERROR);
        notASquareMatrix.setTimeout(3000);
        display.setCurrent(mainWindow);
        /*Basic Commands*/
        okCommand = new Command("OK", Command.OK, 0);
        clearAllCommand = new Command("Clear All", Command.SCREEN, 1);
        exitCommand = new Command("Exit", Command.EXIT, 2);
        aboutCommand = new Command("About", Command.SCREEN, 3);
        
        /*Main Commands*/
        determinantCommand = new Command("Determinant", Command.SCREEN, 0);
        inverseCommand = new Command("Inverse", Command.SCREEN, 1);
        adjointCommand = new Command("Adjoint", Command.SCREEN, 2);
        transposeCommand = new Command("Transpose", Command.SCREEN, 3);
        backCommand = new Command("Back", Command.BACK, 4);
        clearCommand = new Command("Clear", Command.SCREEN, 5);
        decimalPoint = new Command("DecimalPoint", Command.SCREEN, 6);
        signCommand = new Command("Sign", Command.SCREEN, 7);
        mainWindow = new Form("Matrix Guy");
        fieldRows = new TextField("Number of Rows", "", 8, TextField.NUMERIC);
        fieldColumns = new TextField("Number of Columns", "", 8, TextField.NUMERIC);
        mainWindow.setTicker(ticker);
        mainWindow.addCommand(okCommand);
        mainWindow.addCommand(clearAllCommand);
        mainWindow.addCommand(exitCommand);
        mainWindow.addCommand(aboutCommand);
        // The size form's listener compares commands by identity against the shared Command
        // fields.
        mainWindow.setCommandListener(new CommandListener()
        {
            public void commandAction(Command c, Displayable s)
            {
                if (c == okCommand)
                {
                    // Blank fields are caught here so the user gets a message rather than a parse
                    // failure.
                    if (fieldRows.getString() == null || fieldColumns.getString() == null
                            || fieldRows.getString().length() == 0 || fieldColumns.getString().length() == 0)
                    {
                        Alert error1 = new Alert("Error", "Please enter a number", null, AlertType.ERROR);
                        error1.setTimeout(3000);
                        display.setCurrent(error1, mainWindow);
                        return;
                    }
                    try
                    {
                        noOfRows = Integer.parseInt(fieldRows.getString());
                        noOfColumns = Integer.parseInt(fieldColumns.getString());
                    }
                    catch (NumberFormatException e)//a field holds only a minus sign
                    {
                        Alert error5 = new Alert("Error", "Please enter a number", null, AlertType.ERROR);
                        error5.setTimeout(3000);
                        display.setCurrent(error5, mainWindow);
                        return;
                    }
                    // Both sizes must be at least 1. For example, rows "3" with columns "0" gives
                    // the non-zero error, while "2" and "3" opens a form of 6 fields.
                    if (noOfRows > 0 && noOfColumns > 0)
                    {
                        getInputWindow();
                    }
                    else
                    {
                        Alert error2 = new Alert("Error", "Please enter a non zero positive number", null, AlertType.ERROR);
                        error2.setTimeout(3000);
                        display.setCurrent(error2, mainWindow);
                    }
                }
                else if (c == exitCommand)
                {
                    Alert thankYou = new Alert("GoodBye", "THANK YOU FOR USING ACME LABS SOFTWARES", null, AlertType.INFO);
                    thankYou.setTimeout(5000);
                    display.setCurrent(thankYou, mainWindow);
                    notifyDestroyed();
                }
                else if (c == clearAllCommand)
                {
                    // Only the size fields are cleared here; the input form handles Clear All for
                    // its element fields.
                    fieldRows.setString("");
                    fieldColumns.setString("");
                }
                else if (c == aboutCommand)
                {
                    display.setCurrent(about, mainWindow);
                }
            }
        });
        /*INPUTWINDOW COMMAND HANDLING*/
        inputWindow = new Form("Input Elements");
        inputWindow.addCommand(determinantCommand);
        inputWindow.addCommand(transposeCommand);
        inputWindow.addCommand(adjointCommand);
        inputWindow.addCommand(inverseCommand);
        inputWindow.addCommand(backCommand);
        inputWindow.addCommand(clearAllCommand);
        inputWindow.addCommand(clearCommand);
        // Each operation branch calls isAccurate first, so it runs on the values currently typed
        // rather than on a stale matrix.
        inputWindow.setCommandListener(new CommandListener()
        {
            public void commandAction(Command c, Displayable d)
            {
                if (c == determinantCommand)
                {
                    if(isAccurate())
                    {
                        // The determinant, adjoint and inverse branches all require noOfRows ==
                        // noOfColumns, because calculateDeterminant and getSubMatrix read only
                        // matrix.length and assume a square array.
                        if(noOfRows != noOfColumns)
                        {
                            Alert error4 = new Alert("Error", "Determinant does not exist", null, AlertType.ERROR);
                            error4.setTimeout(3000);
                            display.setCurrent(error4, inputWindow);
                        }
                        else
                            getDeterminant();
                    }
                    
                }
                else if (c == transposeCommand)
                {
                    if (isAccurate())
                    {
                        // A 2x3 input yields a 3x2 result, printed one row per line.
                        matrixTransposed = getTranspose(matrix);
                        
                        Alert transpose = new Alert("Transpose", matrixPrinter(matrixTransposed), null, AlertType.INFO);
                        transpose.setTimeout(Alert.FOREVER);
                        display.setCurrent(transpose, inputWindow);
                    }
                }
                else if(c == adjointCommand)
                {
                    if(isAccurate())
                    {
                        if(noOfColumns != noOfRows)
                        {
                            display.setCurrent(notASquareMatrix, inputWindow);
                        }
                        else
                        {
                            float[][] adjoint = getAdjoint(matrix);
                            
                            Alert adjointAlert = new Alert("Adjoint", matrixPrinter(adjoint), null, AlertType.INFO);
                            adjointAlert.setTimeout(Alert.FOREVER);
                            display.setCurrent(adjointAlert, inputWindow);
                        }
                       
                    }
                    
                }
                else if(c == inverseCommand)
                {
                    if(isAccurate())
                    {
                        if(noOfColumns != noOfRows)
                        {
                            display.setCurrent(notASquareMatrix, inputWindow);
                        }
                        else
                        {
                            // getInverse returns null after showing its own no-inverse alert, so
                            // the result alert is shown only for a non-null text.
                            String inverseText = getInverse(matrix);
                            Alert inverse = new Alert("Inverse", "Inverse :"
                                    +inverseText, null, AlertType.INFO);
                            inverse.setTimeout(Alert.FOREVER);
                            if (inverseText != null)
                                display.setCurrent(inverse, inputWindow);
                        }
                    }
                    
                }
                else if (c == backCommand)
                {
                    // The element fields are detached here, and getMainWindow re-shows the size
                    // fields with their earlier values kept.
                    inputWindow.deleteAll();
                    getMainWindow();
                }
                else if (c == clearAllCommand)
                {
                    // Clear All on the input form empties every element field but leaves the
                    // matrix size unchanged.
                    for (int i = 0; i < noOfRows; i++)
                        for (int j = 0; j < noOfColumns; j++)
                        {
                            fieldMatrix[i][j].setString("");
                        }
                }
            }
        });
    }
    
    /**Checks that no element field is empty and reads the entered values into the matrix*/
    public boolean isAccurate()
    {
        // Empty or whitespace-only fields are counted over the whole grid first, so a single alert
        // can report how many are missing.
        int emptyCount = 0;
        for (int i = 0; i < noOfRows; i++)
        {
            for (int j = 0; j < noOfColumns; j++)
            {
                if (fieldMatrix[i][j].getString() == null || fieldMatrix[i][j].getString().trim().length() == 0)
                {
                    emptyCount++;
                }

            }
        }
        if (emptyCount != 0)
        {
            Alert error3 = new Alert("Error", emptyCount + " field(s) are empty", 
                    null, AlertType.ERROR);
            error3.setTimeout(3000);
            display.setCurrent(error3, inputWindow);
            return false;
        }
        else
        {
            // A fresh array is allocated before parsing. If parsing fails partway, false is
            // returned and callers never read the partly filled array.
            matrix = new float[noOfRows][noOfColumns];
            for (int i = 0; i < noOfRows; i++)
                for (int j = 0; j < noOfColumns; j++)
                {
                    try
                    {
                        matrix[i][j] = Float.parseFloat(fieldMatrix[i][j].getString());
                    }
                    catch (NumberFormatException e)//a field holds only a minus sign or a decimal point
                    {
                        Alert error6 = new Alert("Error", "Please enter a number", null, AlertType.ERROR);
                        error6.setTimeout(3000);
                        display.setCurrent(error6, inputWindow);
                        return false;
                    }
                }
            return true;
        }

    }

    /**
     * Rebuilds the input form as a grid of DECIMAL fields, each holding at most 8 characters.
     * Every field gets Clear, Sign and DecimalPoint item commands, handled by its own listener.
     */
    public void getInputWindow()
    {
        inputWindow.deleteAll();
        fieldMatrix = new TextField[noOfRows][noOfColumns];
        for (int i = 0; i < noOfRows; i++)
            for (int j = 0; j < noOfColumns; j++)
            {
                // Labels are 1-based, so fieldMatrix[0][1] appears as "Row 1 Column 2".
                fieldMatrix[i][j] = new TextField("Row " + (i + 1) + " Column " + (j + 1), "", 8, TextField.DECIMAL);
                inputWindow.append(fieldMatrix[i][j]);
                fieldMatrix[i][j].addCommand(clearCommand);
                fieldMatrix[i][j].addCommand(signCommand);
                fieldMatrix[i][j].addCommand(decimalPoint);
                fieldMatrix[i][j].setItemCommandListener(new ItemCommandListener()
                {
                    public void commandAction(Command c, Item t)
                    {
                        // This listener is attached only to these TextFields, which is why the
                        // Item can be cast to TextField.
                        TextField toBeSigned = (TextField) t;
                        String workString = toBeSigned.getString();
                        if (c == signCommand)
                        {
                            if (workString == null || workString.length() == 0)
                            {
                                
                            }
                            else
                            {
                                // Sign toggles a leading minus and leaves an empty field as it is.
                                // For example "3.5" becomes "-3.5", and pressing again gives
                                // "3.5".
                                if (workString.startsWith("-"))
                                {
                                    toBeSigned.setString(workString.substring(1, workString.length()));
                                }
                                else
                                    toBeSigned.setString("-" + toBeSigned.getString());
                            }
                        }
                        else if (c == clearCommand)
                        {
                            if (workString == null || workString.length() == 0)
                            {
                                
                            }
                            else
                            {
                                // Clear deletes only the last character, so "12.5" becomes "12.".
                                toBeSigned.setString(workString.substring(0, workString.length() - 1));
                            }
                        }
                        else if (c == decimalPoint && workString != null && workString.length() != 0 && contains('.', workString)==false)
                        {
                                    // The point is appended only to a non-empty field that has
                                    // none yet, so "12" becomes "12." and "12.5" is left
                                    // unchanged.
                                    toBeSigned.setString(workString.concat("."));
                            
                        }
                    }
                });
            }
        display.setCurrent(inputWindow);
    }

    /**
     * Relies on isAccurate having just filled matrix and on the caller having checked that it is
     * square.
     */
    public void getDeterminant()
    {
        float ans = calculateDeterminant(matrix);
        answerAlert = new Alert("Answer", "Determinant is " + ans, null, AlertType.INFO);
        answerAlert.setTimeout(Alert.FOREVER);
        display.setCurrent(answerAlert, inputWindow);
    }
    
    /**
     * The loop bounds come from noOfRows and noOfColumns, not from the argument, so the array
     * passed in must be noOfRows x noOfColumns. The adjoint's square cofactor matrix meets this
     * because the matrix is checked square first.
     */
    public float[][] getTranspose(float[][] matrix)
    {
        float[][] transposed = new float[noOfColumns][noOfRows];
        
        for(int i=0;i<noOfColumns;i++)
        {
            for(int j=0;j<noOfRows;j++)
            {
                transposed[i][j] = matrix[j][i];
            }
        }
        return transposed;
    }
    
    /**
     * Recursive cofactor expansion along row 0. For [[a,b],[c,d]] the minors are [[d]] and [[c]],
     * so the result is a*d - b*c.
     */
    public float calculateDeterminant(float matrix[][])
    {
        int i, j, m, n, nRows = matrix.length, nColumns = nRows;
        float sum = 0;

        if (nRows == 0)
        {
            return 1;//the empty minor of a 1x1 matrix
        }
        if (nRows == 1)
        {
            sum += matrix[0][0];//matrix[0] is a float[] holding the single element [0]
            return sum;
        } //end if

        // Holds one (n-1)x(n-1) minor per column of row 0, so subMatrix[j] is the minor that drops
        // row 0 and column j.
        float[][][] subMatrix = new float[(nRows)][nRows - 1][nColumns - 1];
        int posX = 0, posY = 0, cofactors = 0;

        // The i loop runs only once, for row 0. The cofactors counter therefore advances in step
        // with j.
        for (i = 0; i < 1; i++)
            for (j = 0; j < nColumns; j++)
            {
                for (m = 0; m < nRows; m++)
                    if (m != 0)
                    {
                        for (n = 0; n < nRows; n++)
                        {
                            if (n == j)
                            {
                            }
                            else
                            {
                                // posX counts the rows kept (every row except 0) and posY counts
                                // the columns kept (every column except j). Both reset so each
                                // minor fills from [0][0].
                                subMatrix[cofactors][posX][posY] = matrix[m][n];
                                posY++;
                            }
                        }
                        posY = 0;
                        posX++;
                    }
                posX = 0;
                cofactors++;
            }
        //Determinant Calculations Start Here
        for (i = 0; i < 1; i++)
        {
            for (j = 0; j < nColumns; j++)
            {
                // With i = 0 the sign is pow(-1, j+2), which gives +1, -1, +1, ... across the
                // columns.
                sum = sum + (pow(-1, i + 1 + j + 1) * matrix[i][j] * calculateDeterminant(subMatrix[j]));
            }
        }
        return sum;
    }

    /**
     * Repeated multiplication by a. Any b <= 0 returns 1, and pow(-1, 3) = -1.
     */
    public int pow(int a, int b)
    {
        int ans =1;
        for (int i = 0; i < b; i++)
        {
            ans *= a;
        }
        return ans;
    }
    
    /**
     * Counts the occurrences of c in d and returns true if there is at least one.
     */
    public boolean contains(char c, String d)
    {
        int con = 0;
        for(int i=0;i<d.length();i++)
        {
            if(d.charAt(i)==c)
                con++;
        }
        if(con==0)
            return false;
        else
            return true;
    }
    
    /**
     * The inverse is not divided out; it is returned as text showing 1/determinant times the
     * adjoint. For [[5]] the text is "(1 / 5.0) *" followed by the row "1.0".
     */
    public String getInverse(float[][] matrix)
    {
        float inverse[][];
        float determinant = calculateDeterminant(matrix);
        // An exact float comparison, so only a determinant of exactly 0 is treated as having no
        // inverse.
        if(determinant==0)
        {
            Alert noInverse = new Alert("No Inverse", "The inverse does not exist", 
                    null, AlertType.ERROR);
            noInverse.setTimeout(3000);
            display.setCurrent(noInverse, inputWindow);
            return null;
        }
        else
        {
            inverse = getAdjoint(matrix);
        }
        String ans = "(1 / "+determinant+") *\n"+matrixPrinter(inverse);
        return ans;
        
    }
    
    /**This algorithm will return the adjoint of a particular matrix*/
    public float[][] getAdjoint(float[][] matrix)
    {
        float adjoint[][];
        adjoint = getCofactorMatrix(matrix);
        // Each cofactor matrix here is square with side noOfRows, so getTranspose's use of the
        // field sizes matches it.
        adjoint = getTranspose(adjoint);
        return adjoint;
    }
    
    /**This algorithm will return the cofactor matrix of a particular matrix*/
    public float[][] getCofactorMatrix(float[][] matrix)
    {
        int nRows = matrix.length, nColumns = nRows;
        float[][] cofactorMatrix = new float[nRows][nColumns];
        for(int i =0;i<nRows;i++)
        {
            for(int j=0;j<nColumns;j++)
            {
                // For a 1x1 matrix, getSubMatrix returns a 0x0 array whose determinant is 1, so
                // the cofactor matrix, and hence the adjoint, is [[1]].
                cofactorMatrix[i][j]= pow(-1, i+1 +j+1)*calculateDeterminant(getSubMatrix(i, j, matrix));
            }
        }
        return cofactorMatrix;
    }

    /**The following algorithm removes a row and column from a given matrix 
     * and returns the desired minor*/
    public float[][] getSubMatrix(int a, int b, float matrix[][])
    {
        int i, j, size = matrix.length, posX = 0, posY = 0;
        // Works on a square matrix. posX and posY pack the kept entries, so removing row 0 and
        // column 1 from a 3x3 matrix puts matrix[1][0] at minor[0][0].
        float minor[][] = new float[size - 1][size - 1];
        for (i = 0; i < size; i++)
        {
            if (i != a)
            {
                for (j = 0; j < size; j++)
                {
                    if (j != b)
                    {
                        minor[posX][posY] = matrix[i][j];
                        posY++;
                    }
                }
                posY = 0;
                posX++;
            }
        }
        return minor;
    }
    
    /**Formats the matrix as text, one row per line*/
    public String matrixPrinter(float matrix[][])
    {
        // Column count is taken from row 0, which assumes rectangular input. An empty outer array
        // gives an empty string.
        StringBuffer ans = new StringBuffer();
        for(int i=0;i<matrix.length;i++)
        {
            for(int j=0;j<matrix[0].length;j++)
            {
                // Each value is followed by four spaces and each row by a newline, so [[1,2]]
                // prints "1.0    2.0    " and then a line break.
                ans.append(matrix[i][j]+"    ");
            }
            ans.append("\n");
        }
        return ans.toString();
    }
    
    /**Calculates the product of two matrices*/
    public float[][] product(float matrixA[][], float matrixB[][])
    {
        // The result side and the inner summation length both come from matrixA.length, so both
        // arguments must be square and of that same size.
        int a = matrixA.length, b = a;
        float results [][] = new float[a][b];
        
        for(int i=0;i<a;i++)
        {
            for(int j=0;j<a;j++)
            {
                for(int k=0;k<a;k++)
                {
                    results [i][j]+= matrixA[i][k] * matrixB[k][j];
                }
            }
        }
        return results ;
    }

}
