/*
 * Converts peer socket addresses to and from two text forms: ordered "position|port|address"
 * strings for a multi-valued configuration property, and "host:port" lines from a peer list file.
 * deSerializeFromConfig sorts by the stored positions, so list order survives storage, and it
 * drops malformed strings with a warning. parsePeerListFile instead aborts on a malformed line,
 * and skips comments, empty lines and IPv6 entries.
 */
package com.vmware.vim.sso.replication.config.peer.impl;

import com.vmware.vim.sso.replication.config.ConfigurationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LocationListSerializer
{
  private static final Pattern DESERIALIZE_ENTRY_PATTERN = Pattern
      .compile("^(\\d+)\\|(\\d+)\\|(.+)$");

  /**
   * Only a line whose very first character is this marker counts as a comment; an indented one is
   * parsed as an address and fails.
   */
  private static final String LINE_COMMENT = "#";

  /*
   * Matches strings such as:
   * [::1]:1024
   *  OR
   * [fe80::250:56ff:fe9a:274e]:1400
   */
  private static final Pattern DESERIALIZE_IP6_PORT_PATTERN = Pattern
      .compile("\\[ ([\\da-f:\\.]+) \\] : (\\d+)", Pattern.COMMENTS);

  /*
   * Matches strings such as:
   * 127.0.0.1:1024
   */
  private static final Pattern DESERIALIZE_IP4_PORT_PATTERN = Pattern
      .compile("((?:\\d+\\.){3}\\d+) : (\\d+)$", Pattern.COMMENTS);

  /*
   * Matches strings such as:
   * some-host123:4142
   *  OR
   * another4.example.com:4242
   */
  private static final Pattern DESRIALIZE_HOST_PORT_PATTERN = Pattern
      .compile("^([^:]+):(\\d+)$");

  /**
   * A list of regular expressions used for matching various input strings
   * (e.g. coming from a flat file). The first pattern is tried on the input,
   * if it doesn't match, the next one is tried and so on.
   */
  private static final Pattern[] ADDRESS_PORT_PATTERNS = {
      DESERIALIZE_IP6_PORT_PATTERN, DESERIALIZE_IP4_PORT_PATTERN,
      DESRIALIZE_HOST_PORT_PATTERN};

  private static final Log log = LogFactory.getLog(LocationListSerializer.class);

  /**
   * Pairs a location with its index in the serialized list, so entries can be put back in order
   * after storage.
   */
  private static class SerializerEntry
  {
    private final int _position;
    private final InetSocketAddress _location;

    public SerializerEntry(final int pos, final InetSocketAddress location)
    {
      assert location != null;

      _position = pos;
      _location = location;
    }

    public int getPosition()
    {
      return _position;
    }

    public InetSocketAddress getLocation()
    {
      return _location;
    }
  }

  private static class SerializerEntryComparator implements
      Comparator<SerializerEntry>
  {
    @Override
    public int compare(final SerializerEntry o1, final SerializerEntry o2)
    {
      if (o1 == null || o2 == null) {
        throw new IllegalArgumentException("Cannot caompare null objects");
      }

      // Comparing positions 2 and 0 returns 2, so the entry at 2 sorts after the one at 0.
      return o1.getPosition() - o2.getPosition();
    }
  }

  public static Collection<String> serializeToConfig(
      final List<InetSocketAddress> locations)
  {
    final Collection<String> serialized = new LinkedList<>();

    if (locations == null) {
      throw new IllegalArgumentException(
          "Parameter `locations' can not be null");
    }

    int pos = 0;
    for (final InetSocketAddress location : locations) {
      serialized.add(serializeCfgEntry(new SerializerEntry(pos, location)));
      ++pos;
    }

    return serialized;
  }

  /**
   * An empty collection gives an empty list. Positions only set relative order, so gaps are
   * allowed, and equal positions keep their input order because Collections.sort is stable.
   */
  public static List<InetSocketAddress> deSerializeFromConfig(
      final Collection<String> locations)
  {
    if (locations == null) {
      throw new IllegalArgumentException(
          "Parameter `locations' can not be null");
    }

    final List<SerializerEntry> entries = new ArrayList<>();
    for (final String location : locations) {
      final SerializerEntry entry = deSerializeCfgEntry(location);

      if (entry != null) {
        entries.add(entry);
      }
    }

    // Make sure we restore locations to their original order, just in case.
    Collections.sort(entries, new SerializerEntryComparator());

    final List<InetSocketAddress> locationsParsed = new ArrayList<>();
    for (final SerializerEntry entry : entries) {
      locationsParsed.add(entry.getLocation());
    }

    return locationsParsed;
  }

  /**
   * Reads with the platform default charset and closes the stream whether or not reading succeeds.
   */
  public static List<InetSocketAddress> parsePeerListFile(
      final InputStream stream) throws ConfigurationException
  {
    final List<InetSocketAddress> locations = new ArrayList<>();

    final BufferedReader reader = new BufferedReader(
        new InputStreamReader(stream));
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        // Ignore comments in the file. A comment is where '#' is in the
        // very beginning of the string.
        if (line.startsWith(LINE_COMMENT)) {
          continue;
        }

        // Ignore empty lines.
        if (line.isEmpty()) {
          // A line of only spaces is not empty here; once trimmed, no pattern matches it, so it
          // raises ConfigurationException.
          continue;
        }

        // Null means an IPv6 entry was dropped; every other failure throws instead.
        final InetSocketAddress location = deSerializePeerFileEntry(line);
        if (location != null) {
          locations.add(location);
        }
      }
    } catch (final IOException e) {
      throw new ConfigurationException("Error reading from peer list", e);
    } finally {
      try {
        reader.close();
      } catch (final IOException ignore) {
        log.warn("Unexpected error closing stream", ignore);
      }
    }

    return locations;
  }

  private static String serializeCfgEntry(final SerializerEntry entry)
  {
    assert entry != null;

    return String.format("%d|%d|%s", entry.getPosition(),
        entry.getLocation().getPort(), entry.getLocation().getAddress()
            .getHostAddress());
  }

  private static SerializerEntry deSerializeCfgEntry(final String entry)
  {
    assert entry != null;
    if (log.isTraceEnabled()) {
      log.trace("deSerialize entry = " + entry);
    }

    final Matcher matcher = DESERIALIZE_ENTRY_PATTERN.matcher(entry);
    if (!matcher.matches() || (matcher.groupCount() != 3)) {
      log.warn("An invalid peer location configuration entry is dropped: "
               + entry);
      return null;
    }

    // The digit groups can still exceed int range, in which case parseInt throws
    // NumberFormatException, which is not caught here.
    final int pos = Integer.parseInt(matcher.group(1));
    final int port = Integer.parseInt(matcher.group(2));
    final String host = matcher.group(3);

    // The host is resolved here; an unresolvable name yields an unresolved address rather than an
    // error, while a port above 65535 throws IllegalArgumentException.
    return new SerializerEntry(pos, new InetSocketAddress(host, port));
  }

  private static InetSocketAddress deSerializePeerFileEntry(String line)
  {
    line = line.trim();

    Matcher matcher;
    int tryPattern = 0; // Try the first pattern, then try the next one, etc.

    /*
     * Choose the appropriate format for parsing the entry. If no pattern
     * matches, this is handled in the if-statement right after the loop.
     */
    do {
      matcher = ADDRESS_PORT_PATTERNS[tryPattern].matcher(line);
      ++tryPattern;
    } while ((tryPattern < ADDRESS_PORT_PATTERNS.length)
             && !matcher.matches());

    // The loop also ends after the last pattern without a match, so the match is checked again
    // here.
    if (!matcher.matches()) {
      final String msg = String
          .format("Failure to parse `host:port' line: %s", line);
      log.error(msg);
      throw new ConfigurationException(msg);
    }

    InetSocketAddress location;
    if (matcher.pattern() == DESERIALIZE_IP6_PORT_PATTERN) {
      // IPv6 is not supported yet; such entries are dropped.
      log.warn("IPv6 address not yet supported; dropping entry: " + line);
      location = null;
    } else {
      // The host pattern allows no colon in the host part, so unbracketed IPv6 text matches no
      // pattern and is rejected above.
      assert line.equals(matcher.group());
      assert matcher.groupCount() == 2;

      final String addressPart = matcher.group(1);
      final String portPart = matcher.group(2);

      try {
        // getByName resolves a name or parses a literal; an unknown host becomes
        // ConfigurationException.
        location = new InetSocketAddress(InetAddress.getByName(addressPart),
            Integer.parseInt(portPart));
      } catch (final UnknownHostException e) {
        final String msg = String.format(
            "Failure to parse peer location entry: %s", line);
        log.error(msg, e);
        throw new ConfigurationException(msg, e);
      }
    }

    return location;
  }
}
