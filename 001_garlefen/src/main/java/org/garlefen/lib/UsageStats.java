package org.garlefen.lib;

import com.sun.management.OperatingSystemMXBean;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.garlefen.lib.math.Crypt;

/**
 * 
 * Class to send Usage stats to the server of the software
 *
 */
public class UsageStats implements Serializable{

	private static final long serialVersionUID = 0L;

	/**
	 *
	 * CallBack function used in order to process the content returned by the server
	 *
	 */
	public interface CallBack {
		public void doJob(String str);
	}

	/**
	 * Default CallBack, to ignore error or print return request
	 * @return CallBack
	 */
	public static CallBack defaultCallBack() {
		CallBack cb = new CallBack() {
			public void doJob(String str) {
				//Check error
				if(!org.garlefen.Global.db.pref.UpdateStatsDebug && (str.contains("<html") || str.contains("Parse error") || str.contains("Fatal error") || str.contains("PDOException") || str.contains("Warning:") || str.contains("Warning:")))
				{
					return;
				}

				//Write return
				System.out.println(str);
			}
		};
		return cb;
	}

	/**
	 * Debug CallBack, to ignore error or save return request to debug
	 * @return CallBack
	 */
	public static CallBack debugCallBack() {
		CallBack cb = new CallBack() {
			public void doJob(String str) {
				//Check error
				if(!org.garlefen.Global.db.pref.UpdateStatsDebug && (str.contains("<html") || str.contains("Parse error") || str.contains("Fatal error") || str.contains("PDOException") || str.contains("Warning:") || str.contains("Warning:")))
				{
					return;
				}

				//Debug return
				org.garlefen.Global.db.debug(str);
			}
		};
		return cb;
	}

	/**
	 * Dialog CallBack, to ignore error or print on modal return request
	 * @return CallBack
	 */
	public static CallBack dialogCallBack() {
		CallBack cb = new CallBack() {
			public void doJob(String str) {
				//Check error
				if(str == null || str.length() < 1 || (str.contains("<html") || str.contains("Parse error") || str.contains("Fatal error") || str.contains("PDOException") || str.contains("Warning:") || str.contains("Warning:")))
					return;

				//Modifications for html syntax
				String st = str;
				st = st.replaceAll("\n", "<br/>");
				st = st.replaceAll("\t", "&emsp;");	

				//Create JDialog panel for HTML text
				ScrollPane jp = new ScrollPane();
				jp.setSize(600, 600);
				JEditorPane ep = new JEditorPane();
				ep.setEditable(false);
				ep.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
				ep.setText("<html><head></head><body><p style=\"margin-top: 0\">" + st + "</p></body></html>");
				ep.setAutoscrolls(true);
				ep.setMaximumSize(new Dimension(600, 600));
				ep.setSize(new Dimension(600, 600));
				ep.addHyperlinkListener(new HyperlinkListener(){
					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						if(HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType()))
						{
							if(Desktop.isDesktopSupported()){
								try {
									Desktop.getDesktop().browse(e.getURL().toURI());
								} catch (IOException | URISyntaxException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				});
				jp.add(ep);

				//Show statistical analysis
				JOptionPane.showMessageDialog(null, jp, "OB Analysis", JOptionPane.INFORMATION_MESSAGE);
			}
		};
		return cb;
	}

	/**
	 * Dialog CallBack that ask to process or not
	 * @return CallBack
	 */
	public static CallBack dialogCallBackAsk(CallBack callBack) {
		CallBack cb = new CallBack() {
			public void doJob(String str) {
				//Check error
				if(str == null || str.length() < 1 || (str.contains("<html") || str.contains("Parse error") || str.contains("Fatal error") || str.contains("PDOException") || str.contains("Warning:") || str.contains("Warning:")))
					return;

				//Modifications for html syntax
				String st = str;
				st = st.replaceAll("\n", "<br/>");
				st = st.replaceAll("\t", "&emsp;");	

				//Create JDialog panel for HTML text
				JEditorPane ep = new JEditorPane();
				ep.setEditable(false);
				ep.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
				ep.setText("<html><head></head><body><p style=\"margin-top: 0\">" + st + "</p></body></html>");
				ep.addHyperlinkListener(new HyperlinkListener(){
					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						if(HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType()))
						{
							if(Desktop.isDesktopSupported()){
								try {
									Desktop.getDesktop().browse(e.getURL().toURI());
								} catch (IOException | URISyntaxException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				});

				//Show statistical analysis
				Object[] options = {"Yes", "No"};
				int ans = JOptionPane.showConfirmDialog(null, ep, "OB Analysis", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

				//If OK, do job
				if(ans == JOptionPane.OK_OPTION)
				{
					callBack.doJob(str);
				}
			}
		};
		return cb;
	}

	/**
	 * ID
	 */
	public String ID = "";
	public Date creation_date = Dates.now();


	/**
	 * Private params
	 */
	private static transient boolean zip = true;
	private static transient boolean crypt = true;
	private static transient String cryptKey = "CRYPT_KEY_PLACEHOLDER";
	private static transient String api_version = "v01";
	private static transient String api_name = "api.php";
	private static transient String base_name = "OB_Soft";
	private static transient String base_url = "https://www.stats-server.example/" + base_name + "/" + api_version + "/" + api_name;
	private static transient String base_url_debug = "http://localhost/tubes/" + base_name + "/" + api_version + "/" + api_name;


	/**
	 * Constructor
	 */
	public UsageStats()
	{
		this.ID = Utils.generate_ID();
	}

	/**
	 * Generate base array of params that need to be sent
	 * @return Base Params
	 */
	public String[][] baseSend()
	{
		String[][] baseParams = {{"app", ClassLoader.g.appname()}, {"version", ClassLoader.g.appversion()}, {"id", org.garlefen.Global.db.ID()}};
		return processParams(baseParams);
	}

	/**
	 * Convert array of params to string with &
	 * @param params Params
	 * @return Params Chain
	 */
	public String paramtoString(String[][] params)
	{
		String str = "";
		for(int i=0; i<params.length; i++)
		{
			str = str + "&" + params[i][0] + "=" + params[i][1];
		}
		return str;
	}

	/**
	 * Start a connection
	 */
	public void start()
	{
		OperatingSystemMXBean mxbean = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		
		String[][] params = {{"page", "Connection"}, {"start", "1"}, {"os_name", System.getProperty("os.name")}, {"os_version", System.getProperty("os.version")}, {"os_arch", System.getProperty("os.arch")}, {"os_proc", Integer.toString(Runtime.getRuntime().availableProcessors())}, {"os_memory", Long.toString(mxbean.getTotalPhysicalMemorySize())}, {"os_width", Integer.toString(Toolkit.getDefaultToolkit().getScreenSize().width)}, {"os_height", Integer.toString(Toolkit.getDefaultToolkit().getScreenSize().height)}, {"user_dir", System.getProperty("user.dir")}, {"user_name", System.getProperty("user.name")}, {"java_version", System.getProperty("java.version")}, {"java_home", System.getProperty("java.home")}, {"disk_total", Long.toString(new File("/").getTotalSpace())}, {"disk_free", Long.toString(new File("/").getFreeSpace())}};
		send(debugCallBack(), params);
	}

	/**
	 * Stop a connection
	 */
	public void stop()
	{
		String[][] params = {{"page", "Connection"}, {"stop", "1"}};
		send(debugCallBack(), params);
	}

	/**
	 * Check an update
	 */
	public void UpdateCheck(boolean updatecheck)
	{
		String[][] params = {{"page", "UpdateCheck"}};
		if(updatecheck)
			send(UsageStats.dialogCallBack(), params);
		else
			send(null, params);
	}

	/**
	 * Send usage stats in the current Thread
	 * @param cb Function to process the return server
	 * @param param Params to send
	 */
	public void sendNow(CallBack cb, String[][] param)
	{
		try
		{
			//Create URL
			URL url;
			if(org.garlefen.Global.db.pref.UpdateStatsDebug)
				url = new URL(base_url_debug);
			else
				url = new URL(base_url);

			//Add Base Query
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			//Complete Query
			DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
			String content = paramtoString(baseSend()) + paramtoString(processParams(param));
			printout.writeBytes(content);
			printout.flush();
			printout.close();

			//Execute query
			int responseCode = urlConn.getResponseCode();   

			//Results
			if(responseCode == 200)
			{
				//Call CallBack function
				if(cb != null)
				{
					//Read return lines
					BufferedReader d = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
					String line = "";
					String response = "";
					while (null != (line = d.readLine())) {
						response += line + "\n";
					}
					d.close();

					//Do CallBack function
					cb.doJob(response);
				}
			}
		}
		catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Send usage stats in a new Thread
	 * @param cb Function to process the return server
	 * @param param Params to send
	 */
	public void send(CallBack cb, String[][] param)
	{
		Thread nTh = new Thread(new Runnable() {
			public void run() {
				sendNow(cb, param);				
			}
		});
		nTh.start();
	}

	/**
	 * Send usage stats in a new Thread
	 * @param cb Function to process the return server
	 * @param param Params to send
	 * @param CSV CSV File to send
	 */
	public void sendCSV(CallBack cb, String[][] param, String CSV)
	{
		Thread nTh = new Thread(new Runnable() {
			public void run() {
				sendCSVNow(cb, param, CSV);				
			}
		});
		nTh.start();
	}

	/**
	 * Send usage stats in the current Thread
	 * @param cb Function to process the return server
	 * @param param Params to send
	 * @param CSV Content of CSV file to send
	 */
	public void sendCSVNow(CallBack cb, String[][] param, String CSV)
	{
		//Create URL
		String url = "";
		
		if(org.garlefen.Global.db.pref.UpdateStatsDebug)
			url = base_url_debug;
		else
			url = base_url;
		
		String charset = "UTF-8";
		String boundary = Long.toHexString(System.currentTimeMillis());
		String CRLF = "\r\n";
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream output = connection.getOutputStream();
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);

			//Additional Parameters
			param = processParams(param);
			for(int i=0; i<param.length; i++) {
				writer.append("--" + boundary).append(CRLF);
				writer.append("Content-Disposition: form-data; name=\"" + URLDecoder.decode(param[i][0],"UTF-8") + "\"").append(CRLF);
				writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
				writer.append(CRLF).append(URLDecoder.decode(param[i][1],"UTF-8")).append(CRLF).flush();
			}

			//Base Parameters
			param = baseSend();
			for(int i=0; i<param.length; i++) {
				writer.append("--" + boundary).append(CRLF);
				writer.append("Content-Disposition: form-data; name=\"" + URLDecoder.decode(param[i][0],"UTF-8") + "\"").append(CRLF);
				writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
				writer.append(CRLF).append(URLDecoder.decode(param[i][1],"UTF-8")).append(CRLF).flush();
			}

			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"upload\"; filename=\"CSV." + (crypt ? "enc." : "") + (zip ? "zip" : "csv") + "\"").append(CRLF);
			writer.append("Content-Type: " + URLConnection.guessContentTypeFromName("CSV." + (crypt ? "enc." : "") + (zip ? "zip" : "csv"))).append(CRLF);
			writer.append("Content-Transfer-Encoding: binary").append(CRLF);
			writer.append(CRLF).flush();
			
			   byte[] CSVb = CSV.getBytes("UTF-8");
			   if(zip) CSVb = compress(CSVb, "UTF-8");
			   if(crypt) CSVb = crypt(CSVb);
			   output.write(CSVb);
			   
			output.flush();
			writer.append(CRLF).flush();

			writer.append("--" + boundary + "--").append(CRLF).flush();

			//Execute query
			int responseCode = ((HttpURLConnection) connection).getResponseCode();

			//Results
			if(responseCode == 200)
			{
				//Call CallBack function
				if(cb != null)
				{
					//Read return lines
					BufferedReader d = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line = "";
					String response = "";
					while (null != (line = d.readLine())) {
						response += line + "\n";
					}
					d.close();

					//Do CallBack function
					cb.doJob(response);
				}
			}
		}
		catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Update the last usage stats
	 * @param bdd Database to update
	 */
	public void update(DB bdd)
	{

	}

	/**
	 * Process the string parameters for http query
	 * @param params Parameters
	 * @return Encoded Parameters
	 */
	public String[][] processParams(String[][] params)
	{
		//Enhance params lists for supplementary parameters
		if(zip)
		{
			String[][] expanded = new String[params.length+1][2];
			for (int i = 0; i < params.length; i++) 
			{
				expanded[i][0] = params[i][0];
				expanded[i][1] = params[i][1];
			}
			expanded[params.length][0] = "zip";
			expanded[params.length][1] = "";

			params = expanded;
		}
		if(crypt)
		{
			String[][] expanded = new String[params.length+1][2];
			for (int i = 0; i < params.length; i++) 
			{
				expanded[i][0] = params[i][0];
				expanded[i][1] = params[i][1];
			}
			expanded[params.length][0] = "crypt";
			expanded[params.length][1] = "";

			params = expanded;
		}

		    for(int i=0; i<params.length; i++)
		    {
		      try {
		    		//Encode URL
		          params[i][0] = java.net.URLEncoder.encode(params[i][0], "UTF-8");
		          
		        	   //Data to Bytes
		        	   byte[] valueBytes = java.net.URLEncoder.encode(params[i][1], "UTF-8").getBytes("UTF-8");
		        	   

		           //Process bytes
		           valueBytes = processBytes(valueBytes);
		             
		           //Encode to Base 64
		           valueBytes = Base64.getEncoder().encode(valueBytes);

		           //Encode the base64 to create URL
		           params[i][1] = URLEncoder.encode(new String(valueBytes, 0, valueBytes.length, "UTF-8"), "UTF-8") ;
		          
		        } catch (UnsupportedEncodingException e) {
		          
		        }
		      }
		    return params;
	}

	/**
	 * Compress and encrypt bytes for http query
	 * @param data Bytes
	 * @return Processed bytes
	 */
	public byte[] processBytes(byte[] data)
	{
		//Compress file
		if(zip)
		  	try {
				data = compress(data, "UTF-8");
			} catch (IOException e) {
				//Do not compress file
			}
		
		//Crypt file
		if(crypt)
			data = crypt(data);
		
		return data;
	}

	/**
	 * Uncompress a byte array from Zip format
	 * @param data Byte array to uncompress
	 * @param encoding Encoding of byte array
	 * @return Byte array
	 * @throws IOException
	 */
	public static byte[] uncompress(byte[] data, String encoding) throws IOException{

		//Bytes Test
		if(data==null || data.length==0){
			return null;
		}

		//Extract data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InflaterInputStream is = new InflaterInputStream(bais);
		
		  byte[] tmp = new byte[256]; 

       while (true) { 
           int r = is.read(tmp); 
           if (r < 0) { 
               break; 
           } 

           buffer.write(tmp, 0, r); 
       } 
		
		//End
		is.close();
		return buffer.toByteArray();
	}
	
	/**
	 * Compress a byte array to Zip format
	 * @param data Byte array to compress
	 * @param encoding Encoding of byte array
	 * @return Byte array
	 * @throws IOException
	 */
	public static byte[] compress(byte[] data, String encoding) throws IOException{

		//Specific Zip format
	       byte[] compressed = null;
	       ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
	       Deflater compressor = new Deflater();
	       compressor.setLevel(Deflater.BEST_COMPRESSION);
	       compressor.setInput(data, 0, data.length);
	       compressor.finish();
	       byte[] buf = new byte[1024];
	       while (!compressor.finished()) {
	           int count = compressor.deflate(buf);
	           bos.write(buf, 0, count);
	       }
	       compressor.end();
	       compressed = bos.toByteArray();
	       bos.close();
	       return compressed;
	}

	/**
	 * Encrypt a byte array
	 * @param data Byte array to crypt
	 * @return Byte array, or the input unchanged if encryption fails
	 */
	public static byte[] crypt(byte[] data)
	{
		try {
			byte[] keyBytes = cryptKey.getBytes("UTF-8");
		    byte[] key = new byte[16];
		    System.arraycopy(keyBytes, 0, key, 0, Math.min(16, keyBytes.length));
			return (Crypt.encrypt(data, key));
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return data;
	}
}
