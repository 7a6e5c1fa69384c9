import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class Test2MainTest {

    @Test
    public void printsFrequencyDbPhaseOfAComsolExport() throws Exception {
        // blocks end with a blank line, as COMSOL writes them, numbers in exponent notation; test2 reads the name ".\tmpinst.txt" in the working directory; the maxop1 of 2 is dropped
        assertArrayEquals(new String[]{"100.0\t20.0\t-0.0", "200.0\t40.0\t90.0"}, run(
                "% freq (1/s) @ 1\n1.0000E+02\n% Z (Pa*s/m) @ 1\n1.0000E+01+0.0000E+00i\n% maxop1(p2) (Pa) @ 1\n5.0000E-01\n\n"
                + "% freq (1/s) @ 2\n200\n% Z (Pa*s/m) @ 2\n0.0000E+00-1.0000E+02i\n% maxop1(p2) (Pa) @ 2\n0.1\n\n"
                + "% freq (1/s) @ 3\n300\n% Z (Pa*s/m) @ 3\n1+1i\n% maxop1(p2) (Pa) @ 3\n2\n\n"));
    }

    @Test
    public void readsBlocksThatFollowEachOtherDirectly() throws Exception {
        assertArrayEquals(new String[]{"100.0\t20.0\t-0.0", "200.0\t40.0\t90.0"}, run(
                "% freq (1/s) @ 1\n100\n% Z (Pa*s/m) @ 1\n10+0i\n% maxop1(p2) (Pa) @ 1\n0.5\n"
                + "% freq (1/s) @ 2\n200\n% Z (Pa*s/m) @ 2\n0-100i\n% maxop1(p2) (Pa) @ 2\n0.1\n"));
    }

    @Test
    public void keepsTheBlocksOfAFileEndingAfterAZ() throws Exception {
        // no maxop1 block, so every entry is kept
        assertArrayEquals(new String[]{"100.0\t20.0\t-0.0", "200.0\t40.0\t90.0"}, run(
                "% freq (1/s) @ 1\n100\n% Z (Pa*s/m) @ 1\n10+0i\n\n"
                + "% freq (1/s) @ 2\n200\n% Z (Pa*s/m) @ 2\n0-100i\n"));
    }

    @Test
    public void readsANegativeRealZ() throws Exception {
        assertArrayEquals(new String[]{"100.0\t40.0\t-180.0"}, run(
                "% freq (1/s) @ 1\n100\n% Z (Pa*s/m) @ 1\n-100\n% maxop1(p2) (Pa) @ 1\n0.5\n\n"));
    }

    /** test2's lines for an export written as ".\tmpinst.txt" in the working directory */
    private static String[] run(String export) throws Exception {
        Files.writeString(Path.of(".\\tmpinst.txt"), export);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            test2.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return buf.toString().trim().split("\\R");
    }
}
