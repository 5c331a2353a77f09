/*
 * Stand-in for the ticketing (RTD) server the enabler talks to, a server that commands other
 * machines: the JDK's HTTP server on 127.0.0.1, on a port chosen at run time. It asks for Basic
 * credentials, reads each RequestMessage, records change requests by id, denies what it can't
 * accept, answers status and cancel from its records, and runs the download session (the
 * comma-separated messages CardOperation describes) for a card's pending requests.
 */
package com.ixmeto.rtd.enabler.testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

    /** A change request as recorded: its card and where it stands. */
    public static final class Record {
        public final String type;
        public final String cardId;
        public String state = "PENDING";

        Record(String type, String cardId) {
            this.type = type;
            this.cardId = cardId;
        }
    }

    public final Map<String, Record> records = new LinkedHashMap<>();
    private final HttpServer server;
    private final String credentials;
    private final List<String> cards;
    /** Card of each download session, by session cookie. */
    private final Map<String, String> sessions = new LinkedHashMap<>();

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
                boolean downloadMode = "DOWNLOAD".equals(request.getAttribute("mode"));
                for (Map.Entry<String, Record> entry : records.entrySet()) {
                    Record record = entry.getValue();
                    if (entry.getKey().equals(requestId) || record.cardId.equals(cardId)) {
                        sb.append(downloadMode
                                ? "<DownloadStatusResponse><RequestId>" + entry.getKey() + "</RequestId><CardType>ITSO</CardType><CardId>"
                                        + record.cardId + "</CardId></DownloadStatusResponse>"
                                : "<StatusResponse><Outcome>" + record.state + "</Outcome><RequestId>" + entry.getKey()
                                        + "</RequestId></StatusResponse>");
                    }
                }
                break;
            default:
                if (!cards.contains(cardId)) {
                    sb.append(update(requestId, "REQUEST_DENIED_ISRN_INVALID"));
                } else if (requestId == null || records.containsKey(requestId)) {
                    sb.append(update(requestId, requestId == null ? "REQUEST_DENIED_REQUEST_ID_INVALID" : "REQUEST_DENIED_DUPLICATE_REQUEST_ID"));
                } else {
                    records.put(requestId, new Record(request.getNodeName(), cardId));
                    sb.append(update(requestId, "REQUEST_ACCEPTED_IN_PROGRESS"));
                }
            }
        }
        return sb.toString();
    }

    /** One step of a download session; the cookie set on START names the session. */
    private String session(HttpExchange exchange, String[] message) {
        if (message[0].equals("START")) {
            String session = "S" + (sessions.size() + 1);
            sessions.put(session, null);
            exchange.getResponseHeaders().add("Set-Cookie", "RTDSESSION=" + session);
            return "IDENTIFY,";
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replace("RTDSESSION=", "");
        if (session == null || !sessions.containsKey(session)) {
            return "RESULT,UNSPECIFIED,";
        }
        if (message[0].equals("ID")) {
            sessions.put(session, message[2]);
            return pending(message[2]).isEmpty() ? "RESULT,NO_TRANSACTION," : "APDU," + SELECT_ITSO + ",";
        }
        // RESPONSE: every response must end 9000 for the card's pending requests to be complete.
        for (int i = 2; i < message.length; i++) {
            if (!message[i].endsWith("9000")) {
                return "RESULT,UNSPECIFIED,";
            }
        }
        for (Record record : pending(sessions.get(session))) {
            record.state = "COMPLETE";
        }
        return "RESULT,COMPLETE,";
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
        List<String> texts = texts(element, name);
        return texts.isEmpty() ? null : texts.get(0);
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
