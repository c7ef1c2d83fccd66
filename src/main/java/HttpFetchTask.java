/*
 * Downloads a remote URL into a byte array on a pausable worker thread and reports each stage to a
 * Callback. step runs one fetch. In mode 1 it sends the request to a fixed proxy address, puts the
 * target host in an X-Online-Host header, and retries up to five times while the reply's
 * Content-Type is none of three accepted types. Any other mode opens the connection through
 * CloudEffect. The body is read in 128-byte chunks, the fetch starts over if active is false at a
 * checkpoint, and the result is read through getData after step returns.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 通过JAVA线程抓取远程URL数据
 * <p>web http task, fetches data from a remote url.</p>
 * 
 */
public final class HttpFetchTask extends PausableWorker {
	/**
	 * 接口回调
	 */
	private Callback listener;
	/**
	 * URL地址
	 */
	protected String url;
	/**
	 * 为false时重新开始下载
	 */
	private boolean active;
	/**
	 * 用于判断是否重新开始下载
	 */
	private boolean restart;
	private String message;
	/**
	 * 二进制字节数组
	 */
	private byte[] data;
	/**
	 * 当前服务模式，1为经网关代理连接
	 */
	private byte mode;

	/**
	 * <p>Creates a new instance of HttpFetchTask</p>
	 */
	public HttpFetchTask(Callback listener, byte mode) {
		this.active = true;
		this.restart = false;
		// The listener may be null, and every callback in step checks for null before it is
		// called.
		this.listener = listener;
		this.message = null;
		this.mode = 1;
		this.mode = mode;
	}

	/**
	 * 让线程获得当前状态标记，已暂停
	 */
	public final void requestStep() {
		// The worker is paused before the listener is told, so the callback already sees the
		// paused state.
		super.pause();
		if (this.listener != null) {
			this.listener.onPause();// 接口回调，暂停下载
		}
	}

	/**
	 * <p>Step here, yield the CPU next step.</p>
	 */
	protected final void step() {
		int lastLen, curLen;
		byte[] buffer ;
		// Each pass of this do-while is one attempt, and a continue jumps straight to the while
		// (this.restart) test. An attempt repeats only where restart was set true just before the
		// continue; every other continue ends step.
		this.data = null;
		do {
			String requestUrl = this.url;
			String postData = null;
			HttpConnection hc = null;
			InputStream in = null;
			ByteArrayOutputStream bout = null;
			// 尚未开始接收数据时为true，用于区分超时与传输错误
			boolean connecting = true;
			// These are reset per attempt so a restart flag or partial data from the previous
			// attempt does not carry over. data stays null until a complete body is read.
			this.active = true;
			this.restart = false;
			this.data = null;
			try {
				if (this.listener != null) {
					this.listener.onFinish();// 接口回调
				}
				if (isPaused()) {
					notifyPause();// 线程时钟走起
				}
				// =========GET No parameters
				if (this.mode == 1) {
					// 通过网关代理连接
					String targetHost = getHost(requestUrl);// 获取域名
					// Takes the text after the host and the slash that follows it, so a path of
					// /a/b after the host becomes a/b, which is appended to the proxy base.
					String requestUri = requestUrl.substring(requestUrl.indexOf(targetHost) + targetHost.length() + 1, requestUrl.length()).trim();// 获取URI地址
					HttpConnection proxyConnection = null;
					boolean accepted = false;
					// Each reply with an unaccepted Content-Type costs one try, and that
					// connection is closed before the next try.
					int retry = 5;// 初始化网络连接次数
					while (accepted == false && retry > 0) {
						String proxyUrl = new StringBuffer("http://10.0.0.172:80/").append(requestUri).toString();
						XConnection smsConnection = new XConnection();
						Connection opened;
						if (proxyUrl.startsWith("sms")) {
							opened = smsConnection;
						} else {
							opened = Connector.open(proxyUrl);
						}
						HttpConnection hcProxy = (HttpConnection) opened;
						hcProxy.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
						// The connection goes to the proxy, so the real host name travels in this
						// header while the proxy URL carries only the path.
						hcProxy.setRequestProperty("X-Online-Host", targetHost);
						hcProxy.setRequestProperty("Accept", "*/*");
						hcProxy.setRequestProperty("Connection", "Keep-Alive");
						if (postData == null) {
							hcProxy.setRequestMethod("GET");
						} else {
							hcProxy.setRequestMethod("POST");
							hcProxy.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							hcProxy.setRequestProperty("Content-Length", String.valueOf(postData.length()));
							OutputStream out = hcProxy.openOutputStream();
							out.write(postData.getBytes("UTF-8"));
							out.close();
						}
						proxyConnection = hcProxy;
						// Reading the first header makes the connection send the request and
						// receive the reply headers.
						String contentType = hcProxy.getHeaderField("Content-Type");
						// 返回的内容类型不符时重试
						if (-1 == contentType.indexOf("text/html")
								&& -1 == contentType.indexOf("application/octet-stream")
								&& -1 == contentType.indexOf("image/png")) {
							retry--;
							TileMap.closeConnection(proxyConnection);
							continue;
						}
						accepted = true;
					}// End of retry
					hc = proxyConnection;
				} else {
					hc = CloudEffect.openConnection(requestUrl, postData);
				}
				if (isPaused()) {
					notifyPause();// 线程时钟走起
				}

				int retCode = hc.getResponseCode();
				if (this.active == false) {
					this.restart = true;
					continue;
				}
				if (this.listener != null && isPaused() == false) {
					this.listener.onResume();// 接口回调，恢复下载
				}
				// A non-200 reply reports a message, and the continue ends step with data still
				// null because restart is false.
				if (retCode != HttpConnection.HTTP_OK) {
					if (this.listener != null) {
						this.listener.onMessage("\u8fdc\u7aef\u8fde\u63a5\u9519\u8bef,\u8bf7\u7a0d\u5019\u91cd\u65b0\u8fde\u63a5");// 接口回调
					}
					continue;
				}
				if (isPaused()) {
					notifyPause();// 线程时钟走起
				}
				// From here on an IOException counts as a transfer error rather than a connection
				// error in the catch below.
				connecting = false;
				if (this.listener != null && isPaused() == false) {
					// The length is passed as an int, and a server that sends no length yields -1
					// here.
					this.listener.onProgress((int) hc.getLength());// 接口回调，远程数据大小
				}
				if (isPaused()) {
					notifyPause();// 线程时钟走起
				}
				in = hc.openInputStream();
				if (isPaused()) {
					notifyPause();// 线程时钟走起
				}
				
				if (this.active == false) {
					this.restart = true;
					continue;
				}
				lastLen = 0;
				buffer = new byte[96 + 32];
				bout = new ByteArrayOutputStream();// 内存二进制输出流
				// =======read
				do {
					curLen = in.read(buffer);
					if (-1 == curLen) {
						bout.flush();
						break;
					}
					bout.write(buffer, 0, curLen);
					// Progress is reported after each 56 or more new bytes. With full 128-byte
					// reads that means every read; with 20-byte reads it is every third read, once
					// 60 bytes have built up.
					if (bout.size() - lastLen >= 56) {
						if (this.listener != null && isPaused() == false) {
							this.listener.onStop();// 接口回调，更新下载状态
						}
						lastLen = bout.size();
					}
					if (isPaused()) {
						notifyPause();// 线程时钟走起
					}
				} while (this.active);
				// 未读到结尾即中止时重新开始
				if (curLen != -1) {
					this.restart = true;
					continue;
				}
				if (isPaused()) {
					notifyPause();// 线程时钟走起
				}
				if (this.active == false) {
					this.restart = true;
					continue;
				}
				// =======over
				this.data = bout.toByteArray();
				if (this.listener != null && isPaused() == false) {
					this.listener.onStop();// 接口回调
				}
				if (isPaused()) {
					notifyPause();// 线程时钟走起
				}
				// If active dropped after the copy, the restart discards it, because the next
				// attempt resets data to null.
				if (this.active == false) {
					this.restart = true;
				}
			} catch (IllegalArgumentException e) {
				if (this.listener != null && isPaused() == false) {
					this.listener.onMessage("\u9519\u8bef\u7f51\u7edc\u5730\u5740,\u8bf7\u68c0\u67e5\u7f51\u7edc\u5730\u5740");// 接口回调
				}
			} catch (SecurityException e) {
				if (this.listener != null && isPaused() == false) {
					this.listener.onMessage("\u7f51\u7edc\u8bbf\u95ee\u53d7\u9650,\u8bf7\u68c0\u67e5\u5b89\u5168\u8bbe\u7f6e");// 接口回调
				}
			} catch (ConnectionNotFoundException e) {
				if (this.listener != null && isPaused() == false) {
					this.listener.onMessage("\u8fdc\u7aef\u8fde\u63a5\u9519\u8bef,\u8bf7\u7a0d\u5019\u91cd\u65b0\u8fde\u63a5");// 接口回调
				}
			} catch (IOException e) {
				if (this.listener != null && isPaused() == false) {
					if (connecting) {
						this.listener.onMessage("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u5019\u91cd\u65b0\u8fde\u63a5");// 接口回调
						// This continue also ends step, because restart is still false at this
						// point.
						continue;
					}
					this.listener.onMessage("\u6570\u636e\u4f20\u8f93\u9519\u8bef,\u8bf7\u7a0d\u5019\u91cd\u65b0\u8fde\u63a5");// 接口回调
				}
			} catch (Exception e) {
				if (this.listener != null && isPaused() == false) {
					this.listener.onMessage("\u672a\u77e5\u9519\u8bef");// 接口回调
				}
			} finally {
				// Runs after every attempt, continue paths included, so each attempt's stream,
				// buffer and connection are closed before the next one opens.
				TileMap.closeInput(in);
				TileMap.closeOutput(bout);
				TileMap.closeConnection(hc);
			}
		} while (this.restart);
		// onReset fires only when a full body was stored.
		if (this.data != null && this.listener != null && isPaused() == false) {
			this.listener.onReset();// 接口回调
		}
	}

	/**
	 * 获取URL中的域名
	 * @param url URL地址
	 * @return 域名，无法解析时为null
	 */
	private static String getHost(String url) {
		if (url == null) {
			return null;
		}
		int start = url.indexOf("://");
		if (start == -1) {
			return null;
		}
		start += 3;
		int end = url.indexOf("/", start);
		return end == -1 ? url.substring(start) : url.substring(start, end).trim();
	}

	/**
	 * 返回资源数据
	 * @return 二进制数据
	 */
	public final byte[] getData() {
		// Returns the field itself, not a copy. It is null until a step ends with a complete
		// download.
		return this.data;
	}

	/**
	 * <p>Sets listener</p>
	 * @param listener the listener to set
	 */
	public final void setListener(Callback listener) {
		this.listener = listener;
	}
}
