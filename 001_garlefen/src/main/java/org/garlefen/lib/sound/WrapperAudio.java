/*
 * Holds one mono, signed PCM sound as a byte array, together with the sample rate, sample depth
 * and byte order that give those bytes meaning. setBuffer and getBuffer convert between the bytes
 * and doubles in -1..1. play and the two record methods move the bytes through Java Sound lines.
 * load and save read and write WAVE files, and saveFlac and loadFlac do the same through the FLAC
 * library. Every method reads or replaces the shared Buffer and format fields, so a file load or
 * decode also changes the rate and depth that later playback, saving and conversion use.
 */
package org.garlefen.lib.sound;

import io.nayuki.flac.common.StreamInfo;
import io.nayuki.flac.decode.FlacDecoder;
import io.nayuki.flac.encode.BitOutputStream;
import io.nayuki.flac.encode.FlacEncoder;
import io.nayuki.flac.encode.RandomAccessFileOutputStream;
import io.nayuki.flac.encode.SubframeEncoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class WrapperAudio {

    //format of audio file
    public int SAMPLE_RATE = 44100;
    /**
     * Bits per sample. The conversions handle only 8, 16 and 32, and the frame size in bytes is
     * this divided by 8, since audio is always one channel.
     */
    public int sampleSizeInBits = 16;
    /**
     * Both constructors set this to false. It picks the ByteBuffer order in setBuffer and
     * getBuffer and the byte order of the AudioFormat used for play, record and save.
     */
    public boolean big_endian = false;
    
    /**
     * Mono samples packed at sampleSizeInBits/8 bytes each. The field is null until setBuffer,
     * record, load or loadFlac fills it, and erase sets it back to null.
     */
    public byte[] Buffer; //raw byte audio
    
    /**
     * Chunk size in bytes for each read in the open-ended record() and in load().
     */
    int RECORD_BUFFER_SIZE = 4096;
    
    /**
     * play and record set this to true while their line is active. stop() clears it from another
     * thread, which is what ends the record() loop.
     */
    public boolean isRunning = false;
    /**
     * True only while the open-ended record() is reading. stop() polls this flag to know when the
     * loop has exited.
     */
    public boolean isRecording = false;
    public int record_ms_start = 50; //record_erase_starting_ms() blanks this many ms at the start of a recording
    
    //constructors
    public WrapperAudio(){
    // Needs org.garlefen.lib.ClassLoader.g and its preferences to be set up before the first
    // default-constructed instance.
    SAMPLE_RATE = org.garlefen.lib.ClassLoader.g.db.pref.line_out_audio_samplerate;
    sampleSizeInBits = org.garlefen.lib.ClassLoader.g.db.pref.line_out_audio_samplesize;
    big_endian = false;
    }
    
    /**
     * Sets the format directly, so unlike the default constructor it needs no global preferences.
     * Buffer stays null until it is filled.
     */
    public WrapperAudio(int buffer_samplerate,int buffer_samplesize){
        SAMPLE_RATE = buffer_samplerate;
        sampleSizeInBits = buffer_samplesize;
        big_endian = false;
    }

    //Internal helper functions

    private AudioFormat getAudioFormat() {
        // Signed PCM with one channel, so each frame is one sample of sampleSizeInBits/8 bytes.
        int channels = 1;
        return new AudioFormat(SAMPLE_RATE, sampleSizeInBits,channels, true, big_endian);
    }

    /**
     * Keeps the current depth, so the byte length is dbuff.length times the current bytes per
     * sample.
     */
    public void setBuffer(double[] dbuff){
        setBuffer(dbuff, sampleSizeInBits);
    }
    
    //Set the buffer from a double array, with the given sample depth.
    public void setBuffer(double[] dbuff,int depth){
        // The depth is stored first because the allocation below and any later play, save or
        // getBuffer call all rely on it.
        sampleSizeInBits = depth;
        
        // For example, 1000 doubles at 16 bits need 1000*2 = 2000 bytes.
        ByteBuffer cBuff = ByteBuffer.allocate(dbuff.length*(sampleSizeInBits/8));
        cBuff.clear();
        if(big_endian) cBuff.order(ByteOrder.BIG_ENDIAN); else cBuff.order(ByteOrder.LITTLE_ENDIAN); //Set endianess
        // At 32 bits the double-to-int cast saturates, so a value of 1.0 or above becomes
        // Integer.MAX_VALUE.
        if(depth == 32)
            for(int i=0; i<dbuff.length; i++) cBuff.putInt((int)(Integer.MAX_VALUE*dbuff[i]));
        // Input is expected in -1..1, as getBuffer gives it: -1.0 gives -32767, 0 gives 0 and 1.0
        // gives 32767. Values outside that do not saturate, because the cast keeps only the low 16 bits.
        if(depth == 16)
            for(int i=0; i<dbuff.length; i++) cBuff.putShort((short)(Short.MAX_VALUE*dbuff[i])); //Scaling to the signed range
        // At 8 bits, 1.0 gives 127 and -1.0 gives -127.
        if(depth == 8)
            for(int i=0; i<dbuff.length; i++) cBuff.put((byte)(Byte.MAX_VALUE*dbuff[i]));
        // The backing array of a ByteBuffer from allocate() is exactly the allocated size, so this
        // becomes the whole new buffer.
        Buffer = cBuff.array();
    }
    
    public double[] getBuffer(){
        // Sample count is the byte count divided by bytes per sample. For example, 2000 bytes at
        // 16 bits give 1000 samples.
        double[] wav = new double[Buffer.length/(sampleSizeInBits/8)];
        if(sampleSizeInBits == 32){
            int[] wavs = new int[Buffer.length/(sampleSizeInBits/8)];
            if(big_endian) ByteBuffer.wrap(Buffer).order(ByteOrder.BIG_ENDIAN).asIntBuffer().get(wavs); else ByteBuffer.wrap(Buffer).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(wavs);
            // Dividing by 2^32-1 and doubling is roughly dividing by 2^31.
            for(int i=0; i<wavs.length; i++) wav[i] = ((1.0*wavs[i])/(4294967295.0))*2.0;
            wavs = null;
        }
        if(sampleSizeInBits == 16){
            short[] wavs = new short[Buffer.length/(sampleSizeInBits/8)];
            if(big_endian) ByteBuffer.wrap(Buffer).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get(wavs); else ByteBuffer.wrap(Buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(wavs);
            // This is roughly division by 32767.5. For example, 32767 gives about 0.99998, and
            // -32768 gives about -1.00002 before the clamp below.
            for(int i=0; i<wavs.length; i++) wav[i] = ((1.0*wavs[i])/(65535.0))*2.0;
            wavs = null;
        }
        if(sampleSizeInBits == 8){
            byte[] wavs = new byte[Buffer.length/(sampleSizeInBits/8)];
            if(big_endian) ByteBuffer.wrap(Buffer).order(ByteOrder.BIG_ENDIAN).get(wavs); else ByteBuffer.wrap(Buffer).order(ByteOrder.LITTLE_ENDIAN).get(wavs);
            for(int i=0; i<wavs.length; i++) wav[i] = ((1.0*wavs[i])/(255.0))*2.0;
            wavs = null;
        }
        // The clamp keeps results within -1..1, so only the most negative integer of each depth is
        // changed, to exactly -1.0.
        for(int i=0; i<wav.length; i++) if(Math.abs(wav[i])>1.0) if(wav[i]>1.0) wav[i] = 1.0; else wav[i] = -1.0;
            
        return(wav);
    }
    //Public functions
    public int play() throws LineUnavailableException {
        // The line format comes from the current fields, not from where Buffer came from, so those
        // fields must describe the bytes.
        AudioFormat format = getAudioFormat();
        SourceDataLine line;

        line = AudioSystem.getSourceDataLine(format);
        // The second argument is the line buffer size in bytes, here equal to the sample rate, for
        // example 44100 bytes.
        line.open(format,SAMPLE_RATE);
        line.start();
        isRunning = true;
        // write blocks until all of Buffer has been handed to the line, and drain then waits until
        // it has been played. So play returns only after the sound ends, returning the byte count
        // written.
        int count = line.write(Buffer, 0, Buffer.length);
        line.drain();
        line.close();
        isRunning = false;
        return(count);
    }
    
    public void record_erase_starting_ms(){
        if(Buffer != null){
            // Bytes to blank are seconds times rate times bytes per sample. The default 50 ms at
            // 44100 Hz and 16 bits gives 0.05*44100*2 = 4410 bytes, and shorter buffers are
            // blanked completely.
            int max_length = (int) ((record_ms_start/1000.0) * SAMPLE_RATE * (sampleSizeInBits/8));
            for(int i=0; i<max_length; i++)
                if(i<Buffer.length)
                    Buffer[i] = (byte) 0;
        }    
                    
    }
    
    /**
     * Records until another thread calls stop(), so this call blocks on the thread that makes it.
     */
    public int record() throws LineUnavailableException {
        
        AudioFormat format = getAudioFormat();
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
        if (!AudioSystem.isLineSupported(info)) {
            throw new LineUnavailableException("The system does not support the specified format.");
        }
 
        TargetDataLine audioLine = AudioSystem.getTargetDataLine(format);
        audioLine.open(format);
        audioLine.start();

        byte[] buffer = new byte[RECORD_BUFFER_SIZE];
        int bytesRead = 0;
        ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
        
        isRunning = true;
        isRecording = true;

        // The flag is checked only between reads, so after stop() at most one more chunk is
        // appended.
        while ( (isRunning) ) {
                bytesRead = audioLine.read(buffer, 0, buffer.length);
                recordBytes.write(buffer, 0, bytesRead);
            }
        // The result replaces Buffer only after the loop has ended, so play or save must not run
        // on this object during recording.
        Buffer = recordBytes.toByteArray();
         
        
        audioLine.flush();
        audioLine.drain();
        audioLine.close();
        
        isRecording = false;
        isRunning = false;


        //clears the first record_ms_start ms of the recording
        record_erase_starting_ms();
        
        // Returns the byte length after the leading bytes have been blanked. The length is
        // unchanged, because blanking only writes zeros.
        return(Buffer.length);
    }
    
    /**
     * Clears isRunning, then polls every 100 ms until record() has cleared isRecording. Called
     * with no recording running, it returns at once.
     */
    public void stop(){
        isRunning = false;
        // An interrupt is only printed and the wait goes on.
        while(isRecording){
                    try {
                        Thread.sleep(100);  //waits until the recording loop has finished
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
    }
    
    /**
     * Records a fixed length instead of waiting for stop(). It neither sets nor checks isRunning
     * or isRecording.
     */
    public int record(int ms) throws LineUnavailableException {
        
        AudioFormat format = getAudioFormat();
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
        if (!AudioSystem.isLineSupported(info)) {
            throw new LineUnavailableException("The system does not support the specified format.");
        }
 
        TargetDataLine audioLine = AudioSystem.getTargetDataLine(format);
        audioLine.open(format);
        audioLine.start();
            
        // Frames are truncated to whole samples before multiplying by the sample size. For
        // example, 500 ms at 44100 Hz and 16 bits gives 22050*2 = 44100 bytes.
        Buffer = new byte[(int) (ms/1000.0*SAMPLE_RATE)*(sampleSizeInBits/8)];
        // TargetDataLine.read blocks until the requested bytes have been read, so this returns
        // after about ms milliseconds.
        int cnt  = audioLine.read(Buffer, 0, Buffer.length);
         
        audioLine.flush();
        audioLine.drain();
        audioLine.close();
        
        record_erase_starting_ms();
            
        return(cnt);   
            
    }
    
    /**
     * Replaces Buffer with the file's audio bytes as the stream delivers them. Only the sample
     * rate and sample depth are copied from the file's format.
     */
    public void load(String filename) throws LineUnavailableException {
            
        AudioInputStream audioStream = null;
        try {
            audioStream = AudioSystem.getAudioInputStream(new File(filename)); //loads the .wav
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
 
        byte[] buffer = new byte[RECORD_BUFFER_SIZE];
        int nBytesRead = 0;
        ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
        
        AudioFormat fr = audioStream.getFormat();
        SAMPLE_RATE = (int)fr.getSampleRate();
        sampleSizeInBits = fr.getSampleSizeInBits();
       
        //writing the content from file into the byte-array
        while (nBytesRead != -1) {
                try {
                    nBytesRead = audioStream.read(buffer, 0, RECORD_BUFFER_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // read returns -1 at end of stream. That value ends the loop and must not be
                // passed to write as a length.
                if (nBytesRead >= 0) 
                    recordBytes.write(buffer, 0, nBytesRead);
            }
            buffer = null;
            Buffer = recordBytes.toByteArray();
            recordBytes = null;
        
            fr = null;
        }
    
    //Writes the audio buffer to disk as a WAVE file
    public void save(String filename) throws IOException {
        // The WAVE header is built from the current fields, so a file written after loadFlac or
        // setBuffer uses that rate and depth.
        AudioFormat format = getAudioFormat();
        byte[] audioData = Buffer;
        ByteArrayInputStream bais = new ByteArrayInputStream(audioData);
        // The stream length is in frames. For example, 88200 bytes at 2 bytes per frame gives
        // 44100 frames.
        AudioInputStream audioInputStream = new AudioInputStream(bais, format, audioData.length / format.getFrameSize());
        AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, new File(filename));
        audioInputStream.close();
        audioData = null;
        bais = null;
       }
    
    //the raw audio buffer is dropped
    public void erase(){
        Buffer = null; 
    }
    
    /**
     * Writes the mono Buffer as a FLAC file at the current rate and depth, replacing any existing
     * file.
     */
    public void saveFlac(String filename) throws IOException{
        
        if (new File(filename).exists()) Files.delete(new File(filename).toPath());
        
        double[] b1   = getBuffer();
        // The bounds are the full signed range of the depth. At 16 bits that is -32768 to 32767.
        Util.normalise0(b1,-Math.pow(2,sampleSizeInBits-1),Math.pow(2,sampleSizeInBits-1)-1); //ajusting to the amplitude of the sample depth
        int[][] samples = new int[1][b1.length];
        // The cast truncates toward zero to give integer samples for the encoder.
        for(int i=0; i<b1.length; i++) samples[0][i] = (int)b1[i];
        
        try (RandomAccessFile raf = new RandomAccessFile(filename, "rw")) {
            raf.setLength(0);  // Truncate file to zero size
             
            BitOutputStream out = new BitOutputStream(new BufferedOutputStream(new RandomAccessFileOutputStream(raf)));

            // These 32 bits are the four ASCII bytes "fLaC" that open every FLAC stream.
            out.writeInt(32, 0x664C6143);  // Flac string
                
            StreamInfo info = new StreamInfo();
		info.sampleRate = SAMPLE_RATE;
		info.numChannels = samples.length;
            info.sampleDepth = sampleSizeInBits;
		info.numSamples = samples[0].length;
		info.md5Hash = StreamInfo.getMd5Hash(samples, info.sampleDepth);
            // The first write reserves the metadata block at offset 4 so that encoded frames
            // follow it.
            info.write(true, out);
          
            new FlacEncoder(info,samples, 4096, SubframeEncoder.SearchOptions.SUBSET_INSANE, out);
                
               
            // The flush must come before the seek. Otherwise buffered frame bytes would be written
            // at the new file position.
            out.flush();
            // Update and re-write first metadata block
            raf.seek(4);
            // StreamInfo is written a second time over the block at offset 4, just after the
            // marker, once the frames have been encoded.
            info.write(true, out);
            out.flush();
        }
    }
    
    /**
     * Reads a FLAC file, takes its rate and depth, and stores only its first channel in Buffer at
     * that depth.
     */
    @SuppressWarnings("empty-statement") //that counts only for the empty while
    public void loadFlac(String filename) throws IOException{
        int[][] samples;
        // All metadata blocks are consumed first, because StreamInfo must be known and the audio
        // frames follow the metadata.
        try (FlacDecoder dec = new FlacDecoder(new File(filename))) { //Try with ressource closing the decorder automatically
            while (dec.readAndHandleMetadataBlock() != null);
            StreamInfo streamInfo = dec.streamInfo;
            // Depths like 12 or 20 bits cannot be packed into whole bytes by setBuffer, so they
            // are refused here.
            if (streamInfo.sampleDepth % 8 != 0) throw new UnsupportedOperationException("Only whole-byte sample depth supported");
            sampleSizeInBits = streamInfo.sampleDepth;
            SAMPLE_RATE = streamInfo.sampleRate;
            samples = new int[streamInfo.numChannels][(int)streamInfo.numSamples];
            // Each call fills samples from offset off and returns how many it read, with 0 meaning
            // the end of the stream.
            for (int off = 0; ; ) {
		int len = dec.readAudioBlock(samples, off);
		if (len == 0)
                    break;
		off += len;
            }
       }
        // With no channel or no samples, Buffer keeps its previous contents, though the rate and
        // depth have still been changed.
        if(samples.length>0)
            if(samples[0].length>0){
                    
                double[] wav = new double[samples[0].length];
                for(int i=0; i<wav.length;i++) wav[i] = samples[0][i];
                Util.normalise0(wav,-1.0,1.0);
                setBuffer(wav);
            
            }
       
   }
    
    /**
     * Encodes doubles as a 32-bit FLAC stream in memory. Each value is stored as the bit pattern
     * of its float, so the encoder sees integers, not scaled amplitudes.
     */
    public byte[] double2flac(double[] b1){
        
        int[][] samples = new int[1][b1.length];
        for(int i=0; i<b1.length; i++) samples[0][i] = Float.floatToIntBits((float)b1[i]);
        
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ByteArrayOutputStream bo2 = new ByteArrayOutputStream();
        try {
        BitOutputStream out = new BitOutputStream(bo);
        BitOutputStream out2 = new BitOutputStream(bo2);
        
                    StreamInfo info = new StreamInfo();
		    info.sampleRate = SAMPLE_RATE;
		    info.numChannels = samples.length;
                    info.sampleDepth = 32;
		    info.numSamples = samples[0].length;
                    
                    final SubframeEncoder.SearchOptions LAX_INSANE2 = new SubframeEncoder.SearchOptions(0, 4, 2, 32, 4, 15);
                    new FlacEncoder(info,samples, 4096, LAX_INSANE2, out);
                
                    out.flush();
                    // StreamInfo goes into a separate stream so that it can be placed before the
                    // frames, which were encoded first.
                    info.write(true, out2);
                     out2.flush();
                    bo.close();
                    // The result is the metadata block followed by the encoded frames, with no
                    // "fLaC" marker in front.
                    bo2.write(bo.toByteArray(), 0, bo.toByteArray().length);
                    bo2.close();
        } catch (IOException ex) {
            Logger.getLogger(WrapperAudio.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return(bo2.toByteArray());
        
    }

    public double[] flac2double(byte[] b1){
        double[] b3 = new double[2];
        return(b3);
    }
    
    /**
     * Defaults to full volume with a fade of 0.1.
     */
    public static void PlayFlac(String ResName){
        PlayFlac(ResName,1.0,0.1);
    }
    
    /**
     * Blocks until playback ends. Load or playback errors are printed, not thrown.
     */
    public static void PlayFlac(String ResName,double volume, double fade){
        
        // The default constructor needs the global preferences, but loadFlac then replaces its
        // rate and depth with the file's.
        WrapperAudio wa = new WrapperAudio();
        try {
             wa.loadFlac(ResName);
            double[] buff = wa.getBuffer();
            Util.normalise0(buff,-1.0,1.0);
            for(int i=0; i<buff.length; i++) buff[i] = buff[i]*volume; //apply volume
            // Each ramp covers length/2*fade samples. For example, 100000 samples with fade 0.1
            // gives 5000 samples at each end, with gain rising as i/5000.
            for(int i=0;i<buff.length/2*fade;i++){
                // In the same pass, the mirrored index at the end gets the same gain, so the
                // fade-out is symmetric.
                buff[i] = ((buff[i]*i)/(buff.length/2*fade)); //fade in
                buff[buff.length-1-i] = ((buff[buff.length-1-i]*i)/(buff.length/2*fade)); //fade out
            }
            // The bounds are scaled to ±volume, so the final range follows the requested volume.
            Util.normalise0(buff,-volume,volume);
                
            wa.setBuffer(buff);
                
            wa.play();
        } catch (LineUnavailableException ex) {
           ex.printStackTrace();
        } catch (IOException ex) {
           ex.printStackTrace();
        }
    }
}
