/*
 * Stand-in for the ticketing (RTD) server the enabler talks to, a server that commands other
 * machines: the JDK's HTTP server on 127.0.0.1, on a port chosen at run time. It asks for Basic
 * credentials, reads each RequestMessage, records change requests by id, denies what it can't
 * accept, answers status and cancel from its records, and runs the download session (the
 * comma-separated messages CardOperation describes) for a card's pending requests: it reads the
 * shell, then every sector of a CMD2 card, carries out the requests on that copy as TS 1000-2 lays
 * products out (directory entry, sector chain, IPE and value group; the new directory goes to the
 * older copy with the next DIRS#), and writes back each changed sector.
 */
package com.ixmeto.rtd.enabler.testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

public class TicketingServer {

    /** SELECT of the ITSO application, the first command of each download. */
    static final String SELECT_ITSO = "00A404000BA0000002164954534F2D31";
    /** The ISAM that signs the products this server issues. */
    public static final String ISAM = "00C0FFEE";
    /** Owner (OID) of the products this server issues. */
    static final int OID = 4321;

    /** A change request as recorded: its card and where it stands. */
    public static final class Record {
        public final String type;
        public final String cardId;
        public String state = "PENDING";
        private final Element request;

        Record(Element request, String cardId) {
            this.type = request.getNodeName();
            this.cardId = cardId;
            this.request = request;
        }
    }

    /** A download session: its card, and the card's sectors once read. */
    private static final class Session {
        String cardId;
        byte[][] sectors;
        List<Record> done = new ArrayList<>();
    }

    public final Map<String, Record> records = new LinkedHashMap<>();
    /** The products the server sells: product name to IPE type (TYP 2 or 22). */
    public final Map<String, Integer> products = new LinkedHashMap<>();
    private int issued;
    private final HttpServer server;
    private final String credentials;
    private final List<String> cards;
    /** Card of each download session, by session cookie. */
    private final Map<String, Session> sessions = new LinkedHashMap<>();

    /**
     * @param cards the ISRNs of the cards the server serves
     */
    public TicketingServer(String username, String password, String... cards) throws IOException {
        credentials = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.cards = Arrays.asList(cards);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rtd/request", exchange -> handle(exchange, false));
        server.createContext("/rtd/download", exchange -> handle(exchange, true));
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:port/rtd/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rtd/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange, boolean download) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        // The header must match as one exact string, so a "basic" scheme in other letter case is
        // refused, though HTTP treats it as the same.
        if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"rtd\"");
            status = 401;
            answer = "";
        } else if (download) {
            answer = session(exchange, body.split(","));
        } else {
            try {
                answer = respond(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
            } catch (Exception e) {
                answer = update(null, "REQUEST_DENIED_XML_INVALID");
            }
            answer = "<ResponseMessage>" + answer + "</ResponseMessage>";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Answers each request of a RequestMessage. */
    private String respond(Element message) {
        StringBuilder sb = new StringBuilder();
        for (Node node = message.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element) || node.getNodeName().equals("MessageHeader")) {
                continue;
            }
            Element request = (Element) node;
            String requestId = text(request, "RequestId");
            String cardId = text(request, "CardId");
            switch (request.getNodeName()) {
            case "Cancel":
                for (String id : texts(request, "String")) {
                    Record record = records.get(id);
                    if (record == null) {
                        sb.append(update(id, "REQUEST_DENIED_REQUEST_ID_INVALID"));
                    } else if (!record.state.equals("PENDING")) {
                        sb.append(update(id, "REQUEST_DENIED_ALREADY_CARRIED_OUT"));
                    } else {
                        record.state = "CANCELLED";
                        sb.append(update(id, "REQUEST_ACCEPTED_COMPLETE"));
                    }
                }
                break;
            case "Status":
                // Download mode: a request's download state, or the card's pending requests.
                boolean downloadMode = "DOWNLOAD".equals(request.getAttribute("mode"));
                StringBuilder pending = new StringBuilder();
                for (Map.Entry<String, Record> entry : records.entrySet()) {
                    Record record = entry.getValue();
                    if (!entry.getKey().equals(requestId) && !(record.cardId.equals(cardId) && (!downloadMode || record.state.equals("PENDING")))) {
                        continue;
                    }
                    String product = text(record.request, "ProductName");
                    String name = record.type.replaceAll("^(Add|Deduct)|Value$", "") + "Response";
                    sb.append(downloadMode ? "" : "<StatusResponse><Outcome>" + record.state + "</Outcome><RequestId>" + entry.getKey()
                            + "</RequestId></StatusResponse>");
                    pending.append("<" + name + "><DownloadOutcome>" + record.state + "</DownloadOutcome>"
                            + (product == null ? "" : "<ProductId>" + product + "</ProductId>") + "</" + name + ">");
                }
                if (downloadMode) {
                    String root = requestId == null ? "PendingRequests" : "DownloadStatusResponse";
                    sb.append("<" + root + ">" + (requestId == null ? "" : "<RequestId>" + requestId + "</RequestId>")
                            + "<CardType>ITSO</CardType>" + pending + "</" + root + ">");
                }
                break;
            default:
                String product = text(request, "ProductName");
                if (!cards.contains(cardId)) {
                    sb.append(update(requestId, "REQUEST_DENIED_ISRN_INVALID"));
                } else if (product != null && !products.containsKey(product)) {
                    sb.append(update(requestId, "REQUEST_DENIED_PRODUCT_UNKNOWN"));
                } else if (requestId == null || records.containsKey(requestId)) {
                    sb.append(update(requestId, requestId == null ? "REQUEST_DENIED_REQUEST_ID_INVALID" : "REQUEST_DENIED_DUPLICATE_REQUEST_ID"));
                } else {
                    records.put(requestId, new Record(request, cardId));
                    sb.append(update(requestId, "REQUEST_ACCEPTED_IN_PROGRESS"));
                }
            }
        }
        return sb.toString();
    }

    /**
     * One step of a download session; the cookie set on START names the session. After ID the
     * server reads the shell, then every sector, then writes the sectors its requests change.
     */
    private String session(HttpExchange exchange, String[] message) {
        if (message[0].equals("START")) {
            String session = "S" + (sessions.size() + 1);
            sessions.put(session, new Session());
            exchange.getResponseHeaders().add("Set-Cookie", "RTDSESSION=" + session);
            return "IDENTIFY,";
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Session session = cookie == null ? null : sessions.get(cookie.replace("RTDSESSION=", ""));
        if (session == null) {
            return "RESULT,UNSPECIFIED,";
        }
        if (message[0].equals("ID")) {
            session.cardId = message[2];
            return pending(message[2]).isEmpty() ? "RESULT,NO_TRANSACTION," : "APDU," + SELECT_ITSO + ",00A40000023F10,00B0810000,";
        }
        for (int i = 2; i < message.length; i++) {
            if (!message[i].endsWith("9000")) {
                return "RESULT,UNSPECIFIED,";
            }
        }
        StringBuilder apdus = new StringBuilder("APDU,");
        if (session.sectors == null) {
            // The shell (sector 0) gives the sector count: read every other sector.
            byte[] shell = ByteUtils.stringToByteArray(message[4]);
            session.sectors = new byte[shell[17]][];
            session.sectors[0] = shell;
            for (int n = 1; n < shell[17]; n++) {
                apdus.append(String.format("00A4000002%04X,00B0810000,", 0x100 + n));
            }
            return apdus.toString();
        }
        if (session.sectors[1] == null) {
            byte[][] card = session.sectors;
            for (int n = 1; n < card.length; n++) {
                String response = message[2 * n + 1];
                card[n] = ByteUtils.stringToByteArray(response.substring(0, response.length() - 4));
            }
            byte[][] changed = write(card, session.cardId, session.done);
            for (int n = 1; n < card.length; n++) {
                if (!Arrays.equals(card[n], changed[n])) {
                    apdus.append(String.format("00A4000002%04X,00D60000%02X", 0x100 + n, changed[n].length))
                            .append(ByteUtils.byteArrayToString(changed[n])).append(",");
                }
            }
            if (!session.done.isEmpty()) {
                return apdus.toString();
            }
        }
        boolean all = session.done.size() == pending(session.cardId).size();
        for (Record record : session.done) {
            record.state = "COMPLETE";
        }
        return all ? "RESULT,COMPLETE," : "RESULT,NOT_ALL_REQUESTS_PERFORMED,";
    }

    /**
     * Carries out the card's pending requests on a copy of its sectors.
     *
     * @param done gets each request carried out
     * @return the sectors as they are to be
     */
    private byte[][] write(byte[][] card, String cardId, List<Record> done) {
        int sectors = card.length;
        int entries = card[0][18];
        int sctBits = 32 - Integer.numberOfLeadingZeros(sectors - 1);
        int sctAt = (2 + entries * 5) * 8;
        int seqAt = 2 + entries * 5 + card[0][19];
        boolean lastNewer = ((card[sectors - 1][seqAt] - card[sectors - 2][seqAt]) & 0xFF) < 0x80;
        byte[][] changed = new byte[sectors][];
        for (int n = 0; n < sectors; n++) {
            changed[n] = card[n].clone();
        }
        byte[] dir = changed[lastNewer ? sectors - 1 : sectors - 2].clone();
        for (Record record : pending(cardId)) {
            Element request = record.request;
            int entry = find(dir, changed, entries, request);
            int first = entry + 1;
            int group = entry < 0 ? 0 : bits(dir, sctAt + (first - 1) * sctBits, sctBits);
            int amount = text(request, "Value") != null ? Integer.parseInt(text(request, "Value"))
                    : text(request, "StoredUses") != null ? Integer.parseInt(text(request, "StoredUses")) : 0;
            if (record.type.startsWith("Deduct")) {
                amount = -amount;
            }
            switch (record.type) {
            case "LoadProduct":
                int typ = products.get(text(request, "ProductName"));
                first = free(dir, entries, sectors, sctAt, sctBits, 1);
                group = free(dir, entries, sectors, sctAt, sctBits, entries + 1);
                if (first < 0 || group < 0) {
                    continue;
                }
                entry = first - 1;
                byte[] dirEntry = new byte[5];
                put(dirEntry, 1, 13, OID);
                put(dirEntry, 14, 5, typ);
                put(dirEntry, 24, 1, 1);
                System.arraycopy(dirEntry, 0, dir, 2 + 5 * entry, 5);
                put(dir, sctAt + (first - 1) * sctBits, sctBits, group);
                put(dir, sctAt + (group - 1) * sctBits, sctBits, sectors - 1);
                // IPE: header (length past the first 16 bytes in 4-byte units, revision 1), fields
                // zero but the adults of a period pass, then instance ID and seal.
                byte[] ipe = changed[first];
                int instanceAt = typ == 2 ? 24 : 28;
                Arrays.fill(ipe, (byte) 0);
                ipe[0] = (byte) (instanceAt / 4 << 2);
                ipe[1] = 1;
                if (typ == 22 && text(request, "Adults") != null) {
                    ipe[18] = (byte) Integer.parseInt(text(request, "Adults"));
                }
                instance(ipe, instanceAt, ++issued);
                // Value group with one value record (sale, sequence 1), then instance ID and seal.
                byte[] vg = changed[group];
                Arrays.fill(vg, (byte) 0);
                vg[0] = 5 << 2;
                vg[1] = 0x21;
                put(vg, 16, 16, 0x1001);
                System.arraycopy(ByteUtils.stringToByteArray(ISAM), 0, vg, 7, 4);
                instance(vg, 20, issued);
                break;
            case "AddSTRValue":
            case "DeductSTRValue":
                if (entry < 0 || bits(dir, (2 + 5 * entry) * 8 + 14, 5) != 2) {
                    continue;
                }
                put(changed[group], 96, 16, bits(changed[group], 96, 16) + amount);
                put(changed[group], 16, 4, amount < 0 ? 7 : 4);
                put(changed[group], 20, 12, bits(changed[group], 20, 12) + 1);
                break;
            case "AddStoredUse":
            case "DeductStoredUse":
                int uses = entry < 0 ? -1 : bits(changed[group], 96, 6) + amount;
                if (entry < 0 || bits(dir, (2 + 5 * entry) * 8 + 14, 5) != 22 || uses < 0 || uses > 63) {
                    continue;
                }
                put(changed[group], 96, 6, uses);
                put(changed[group], 16, 4, amount < 0 ? 2 : 4);
                put(changed[group], 20, 12, bits(changed[group], 20, 12) + 1);
                break;
            case "DeleteProduct":
                if (entry < 0) {
                    continue;
                }
                Arrays.fill(dir, 2 + 5 * entry, 7 + 5 * entry, (byte) 0);
                put(dir, sctAt + (first - 1) * sctBits, sctBits, 0);
                put(dir, sctAt + (group - 1) * sctBits, sctBits, 0);
                break;
            case "UpdatePassExpiryDate":
                if (entry < 0) {
                    continue;
                }
                int days = (int) ChronoUnit.DAYS.between(LocalDate.of(1997, 1, 1), LocalDate.parse(text(request, "ExpiryDate")));
                put(dir, (2 + 5 * entry) * 8 + 26, 14, days);
                break;
            default:
                continue;
            }
            done.add(record);
        }
        dir[seqAt]++;
        changed[lastNewer ? sectors - 2 : sectors - 1] = dir;
        return changed;
    }

    /**
     * The entry of the product a request names: by the ISAM sequence number of a product this
     * server issued, else by the type of the product name, with a value group.
     */
    private int find(byte[] dir, byte[][] sectors, int entries, Element request) {
        String seq = text(request, "CreatingIsamSeqNum") != null ? text(request, "CreatingIsamSeqNum") : text(request, "Identifier");
        String isam = text(request, "CreatingIsamId");
        Integer typ = products.get(text(request, "ProductName"));
        for (int entry = 0; entry < entries; entry++) {
            int at = (2 + 5 * entry) * 8;
            int entryTyp = bits(dir, at + 14, 5);
            if (bits(dir, at + 1, 13) != OID || bits(dir, at + 24, 1) != 1) {
                continue;
            }
            String instance = ByteUtils.byteArrayToString(sectors[entry + 1], entryTyp == 2 ? 25 : 29, 7);
            if (seq != null ? instance.equals((isam == null ? ISAM : isam) + seq) : typ != null && typ == entryTyp) {
                return entry;
            }
        }
        return -1;
    }

    /** The first sector from the given one on that no chain uses, or -1. */
    private static int free(byte[] dir, int entries, int sectors, int sctAt, int sctBits, int from) {
        for (int sector = from; sector <= (from == 1 ? entries : sectors - 3); sector++) {
            boolean used = bits(dir, sctAt + (sector - 1) * sctBits, sctBits) != 0
                    || sector <= entries && !Arrays.equals(new byte[5], Arrays.copyOfRange(dir, 5 * sector - 3, 5 * sector + 2));
            for (int other = 1; other <= sectors - 3 && !used; other++) {
                used = bits(dir, sctAt + (other - 1) * sctBits, sctBits) == sector;
            }
            if (!used) {
                return sector;
            }
        }
        return -1;
    }

    /** Writes the product's instance ID (KID 2, INS# 1, this ISAM, sequence number) at the offset. */
    private static void instance(byte[] data, int offset, int seq) {
        data[offset] = 0x21;
        System.arraycopy(ByteUtils.stringToByteArray(ISAM), 0, data, offset + 1, 4);
        put(data, (offset + 5) * 8, 24, seq);
    }

    /** The bit field of the given length at the given bit (bit 0 = MSB of byte 0). */
    private static int bits(byte[] data, int from, int length) {
        long value = 0;
        for (int bit = from; bit < from + length; bit++) {
            value = value << 1 | (data[bit / 8] >> (7 - bit % 8) & 1);
        }
        return (int) value;
    }

    private static void put(byte[] data, int from, int length, int value) {
        for (int bit = from + length - 1; bit >= from; bit--, value >>= 1) {
            data[bit / 8] = (byte) (data[bit / 8] & ~(1 << (7 - bit % 8)) | (value & 1) << (7 - bit % 8));
        }
    }
    private List<Record> pending(String cardId) {
        return records.values().stream().filter(r -> r.cardId.equals(cardId) && r.state.equals("PENDING"))
                .collect(Collectors.toList());
    }

    private static String update(String requestId, String outcome) {
        return "<UpdateRequestResponse>" + (requestId == null ? "" : "<RequestId>" + requestId + "</RequestId>")
                + "<Outcome>" + outcome + "</Outcome></UpdateRequestResponse>";
    }

    private static String text(Element element, String name) {
        org.w3c.dom.NodeList nodes = element.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static List<String> texts(Element element, String name) {
        List<String> texts = new java.util.ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals(name)) {
                texts.add(node.getTextContent().trim());
            }
        }
        return texts;
    }
}
