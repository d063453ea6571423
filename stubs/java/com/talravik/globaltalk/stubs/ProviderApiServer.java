// Stand-in for the provider's web API (mvapireq balance/rating/recharge/callback/p2p/sms, new-user registration, device release): an HTTP server on 127.0.0.1 that answers from the accounts it keeps itself.
package com.talravik.globaltalk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Plain text answers; an error answer starts with "ERROR, ".
 *   /mvapireq/?apientry=E&authid=USER&authmd5=md5(authsalt+password)&authsalt=SALT&...
 *     balance                  the credit, e.g. "10.00"
 *     rating&anum=NUMBER       the rate of the longest known prefix of the number's digits (a leading 00 dropped)
 *     recharge&pin=PIN         the PIN's amount goes to the credit and the PIN is used up
 *     callback&anum=A, p2p&anum=A&bnum=B, sms&anum=A&bnum=B&txt=T   recorded in requests and accepted
 *   /user/registration?username=U&password=P[&...]   a new user with credit 0
 *   /release?username=U&password=P[&deviceid=D]      the account's device is released (recorded)
 * By hand: java stubs/java/com/talravik/globaltalk/stubs/ProviderApiServer.java PORT [user:NAME:PASSWORD:CREDIT] [pin:PIN:AMOUNT] [rate:PREFIX:RATE] ...
 */
public final class ProviderApiServer
{
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Double> credits = new HashMap<String, Double>();
	private final Map<String, Double> pins = new HashMap<String, Double>();
	private final Map<String, String> rates = new HashMap<String, String>();
	/** Accepted callback, p2p, sms and release requests, e.g. "callback alice 4930111", "p2p alice A B". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public synchronized ProviderApiServer user(String name, String password, double credit)
	{
		passwords.put(name, password);
		credits.put(name, credit);
		return this;
	}

	public synchronized ProviderApiServer pin(String pin, double amount)
	{
		pins.put(pin, amount);
		return this;
	}

	public synchronized ProviderApiServer rate(String prefix, String perMinute)
	{
		rates.put(prefix, perMinute);
		return this;
	}

	/** The user's credit, null for an unknown user. */
	public synchronized Double credit(String name)
	{
		return credits.get(name);
	}

	/** Listens on 127.0.0.1:port (0: a free port) and returns the port. */
	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> reply(ex));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		if (server != null) server.stop(0);
	}

	private void reply(HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				int i = pair.indexOf('=');
				if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		String text = answer(ex.getRequestURI().getPath(), q);
		System.out.println("provider api: " + ex.getRequestURI() + " -> " + text);
		byte[] body = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private synchronized String answer(String path, Map<String, String> q)
	{
		String user = q.get(path.startsWith("/mvapireq") ? "authid" : "username");
		if (path.equals("/user/registration"))
		{
			String password = q.get("password");
			if (user == null || user.length() <= 0 || password == null || password.length() <= 0) return "ERROR, username and password needed";
			if (passwords.containsKey(user)) return "ERROR, user " + user + " exists";
			user(user, password, 0);
			return "OK, user " + user + " created";
		}
		if (user == null || !passwords.containsKey(user)) return "ERROR, unknown user";
		String password = passwords.get(user);
		if (path.equals("/release"))
		{
			if (!password.equals(q.get("password"))) return "ERROR, wrong password";
			requests.add("release " + user + " " + q.get("deviceid"));
			return "OK, device released";
		}
		if (!path.startsWith("/mvapireq")) return "ERROR, unknown request";
		if (!md5(q.get("authsalt") + password).equals(q.get("authmd5"))) return "ERROR, authentication failed";
		String entry = String.valueOf(q.get("apientry"));
		String a = q.get("anum");
		if (entry.equals("balance")) return String.format(Locale.US, "%.2f", credits.get(user));
		if (entry.equals("recharge"))
		{
			Double amount = pins.remove(String.valueOf(q.get("pin")));
			if (amount == null) return "ERROR, unknown PIN";
			credits.put(user, credits.get(user) + amount);
			return String.format(Locale.US, "Recharged %.2f. Credit: %.2f", amount, credits.get(user));
		}
		if (entry.equals("rating"))
		{
			String digits = String.valueOf(a).replaceAll("[^0-9]", "").replaceFirst("^00", "");
			for (int n = digits.length(); n > 0; n--)
			{
				String rate = rates.get(digits.substring(0, n));
				if (rate != null) return "Rate to " + a + ": " + rate + " per minute";
			}
			return "ERROR, no rate for " + a;
		}
		if (a == null || a.length() <= 0) return "ERROR, anum needed";
		if (entry.equals("callback"))
		{
			requests.add("callback " + user + " " + a);
			return "Callback to " + a + " accepted";
		}
		if ((entry.equals("p2p") || entry.equals("sms")) && q.get("bnum") != null && q.get("bnum").length() > 0)
		{
			requests.add(entry + " " + user + " " + a + " " + q.get("bnum") + (entry.equals("sms") ? " " + q.get("txt") : ""));
			return entry.equals("sms") ? "SMS to " + q.get("bnum") + " accepted" : "Call from " + a + " to " + q.get("bnum") + " accepted";
		}
		return "ERROR, bad request " + entry;
	}

	private static String md5(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException
	{
		ProviderApiServer api = new ProviderApiServer();
		for (int i = 1; i < args.length; i++)
		{
			String[] f = args[i].split(":");
			if (f[0].equals("user")) api.user(f[1], f[2], f.length > 3 ? Double.parseDouble(f[3]) : 0);
			else if (f[0].equals("pin")) api.pin(f[1], Double.parseDouble(f[2]));
			else if (f[0].equals("rate")) api.rate(f[1], f[2]);
		}
		int port = api.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("provider API stand-in on http://127.0.0.1:" + port + "/");
	}
}
