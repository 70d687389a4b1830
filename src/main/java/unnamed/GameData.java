package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// 网络读取：以 HTTP GET 取得 http://host/path 的内容
final class GameData {
	static String request(String host, String path) throws IOException {
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open("http://" + host + "/" + path);
			// The status is checked before reading, so an error body is never returned as content.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			in = connection.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			if (in != null)
				in.close();
			if (connection != null)
				connection.close();
		}
	}
}
