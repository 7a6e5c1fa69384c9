/*
 * Reads a frequency file from the working directory and prints its first three result rows as
 * tab-separated columns, one line per entry.
 */
import org.garlefen.lib.comsol.Freq_Z_Files;

public class test2
{

    public static void main(String[] args)
    {
        
        String filename = ".\\tmpinst.txt";
        double[][] ret=Freq_Z_Files.FreqFileRead2FreqMagniSafe(filename);
        for(int i=0;i<ret[0].length;i++) System.out.println(ret[0][i]+"\t"+ret[1][i]+"\t"+ret[2][i]);
    }
    
}
