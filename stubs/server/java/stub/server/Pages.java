/*
 * Part of the stand-in server (see StubServer): the plain HTML pages the app opens in its web views
 * (sign, view, quick start, online edit, document viewer, face check), the PC-login page with its QR
 * code, the contract PDF and the app-update file.
 */
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Pages {

    final StubServer s;

    Pages(StubServer s) {
        this.s = s;
    }

    Object page(StubServer.Req r) throws Exception {
        switch (r.path) {
            case "pc/login": return pcLogin();
            case "pc/qr.png": return new StubServer.Raw("image/png", qrPng(pcQrText(r.get("sid"))));
            case "pc/status": return pcStatus(r);
            case "pc/scan": return StubServer.Raw.html(html("PC 登录", "<p>请使用 App 首页的扫一扫扫描此二维码。</p>"));
            case "mapi/page/sign": return contractPage(r, true);
            case "mapi/page/view": return contractPage(r, false);
            case "mapi/page/doSign": return doSign(r);
            case "mapi/common/viewer": return viewer(r);
            case "mapi/page/file": return file(r);
            case "mapi/page/edit": return edit(r);
            case "mapi/page/saveEdit": return saveEdit(r);
            case "api/page/faceCheck": return StubServer.Raw.html(html("人脸核验", "<p>姓名：" + esc(r.get("real_name"))
                    + "</p><p>身份证号：" + esc(r.get("id_code")) + "</p><p>人脸核验为替代服务，视为通过。</p>"));
            default:
                if (r.path.startsWith("mapi/common/apk/")) return new StubServer.Raw("application/vnd.android.package-archive", apk());
                return StubServer.err(404, "未知页面: " + r.path);
        }
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px}button{font-size:16px;padding:8px 16px}"
                + "li{margin:4px 0}</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- PC login

    /** The text of the QR code the app scans: a URL on this server carrying sid=. */
    String pcQrText(String sid) {
        return s.base + "pc/scan?sid=" + sid;
    }

    Object pcLogin() {
        StubServer.PcLogin p = new StubServer.PcLogin();
        p.sid = s.randomToken();
        s.pcLogins.put(p.sid, p);
        StubServer.log("PC login session " + p.sid + ", QR text " + pcQrText(p.sid));
        String body = "<img src=\"/pc/qr.png?sid=" + p.sid + "\" width=\"240\" height=\"240\"><p>二维码内容：<code>"
                + esc(pcQrText(p.sid)) + "</code></p><p>状态：<b id=\"st\">等待扫码</b></p><script>"
                + "var names={created:'等待扫码',scanned:'已扫码，请在手机上确认',confirmed:'登录成功',cancelled:'已取消登录'};"
                + "function poll(){var x=new XMLHttpRequest();x.open('GET','/pc/status?sid=" + p.sid + "');x.onload=function(){"
                + "var o=JSON.parse(x.responseText);document.getElementById('st').textContent=names[o.state]+(o.user_name?'：'+o.user_name:'');"
                + "if(o.state!='confirmed'&&o.state!='cancelled')setTimeout(poll,2000);};x.send();}poll();</script>";
        return StubServer.Raw.html(html("扫码登录 PC 端", body));
    }

    Object pcStatus(StubServer.Req r) {
        StubServer.PcLogin p = s.pcLogins.get(r.get("sid"));
        if (p == null) return StubServer.err(18001, "二维码已失效");
        return StubServer.ok().put("state", p.state).put("user_name", p.userName).map;
    }

    static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- contract pages

    /**
     * The sign page (and the read-only view page) of one viewer. In sign mode with the viewer's turn,
     * "手写签名" calls tosign.handWrite(); the app answers with handWriteCallback(b64), which posts the
     * signature to mapi/page/doSign and hands the answer to tosign.successSignCall. At state 1 or 6
     * the page also offers full screen (tosign.hiddenStatus/showStatus) and a face check, which calls
     * tosign.signHandler('startFaceCheck') and records a video through the file chooser (a stand-in:
     * the video is not checked).
     */
    Object contractPage(StubServer.Req r, boolean signMode) {
        StubServer.Ticket t = s.tickets.get(r.get("t"));
        if (t == null) return StubServer.Raw.html(html("合同", "<p>链接无效</p>"));
        StubServer.Contract c = s.contracts.get(t.contractId);
        int state = StubServer.stateFor(c, t.phone);
        StringBuilder b = new StringBuilder();
        b.append("<p>合同主题：").append(esc(c.subject)).append("</p><p>发起人：").append(esc(c.senderName))
                .append("</p><p>状态：").append(StubServer.stateName(state)).append("</p>");
        if (!c.reason.isEmpty()) b.append("<p>原因：").append(esc(c.reason)).append("</p>");
        b.append("<p>文件：</p><ul>");
        for (StubServer.Doc d : c.docs) {
            b.append("<li><a href=\"/mapi/common/viewer?document_id=").append(d.id).append("\">").append(esc(d.name)).append("</a></li>");
        }
        b.append("</ul><p>签署方：</p><ul>");
        for (StubServer.Party p : c.parties) {
            b.append("<li>").append(esc(p.name)).append(p.eventType == 1 ? "（签署）" : p.eventType == 3 ? "（审核）" : "（抄送）")
                    .append(p.refused ? " 已拒绝 " : p.done ? " 已完成 " : " ").append(esc(p.doneTime));
            if (p.signImage != null) b.append("<br><img height=\"60\" src=\"data:image/png;base64,").append(p.signImage).append("\">");
            b.append("</li>");
        }
        b.append("</ul>");
        if (signMode && (state == 1 || state == 6)) {
            b.append("<p><button onclick=\"tosign.hiddenStatus()\">全屏</button> <button onclick=\"tosign.showStatus()\">退出全屏</button></p>")
                    .append("<p>人脸核验：<input type=\"file\" accept=\"video/*\" capture=\"user\" onclick=\"tosign.signHandler('startFaceCheck')\"></p>");
        }
        if (signMode && state == 1) {
            b.append("<button onclick=\"tosign.handWrite()\">手写签名</button><p><img id=\"sig\" height=\"80\"></p><p id=\"msg\"></p>")
                    .append("<script>function handWriteCallback(b64){document.getElementById('sig').src='data:image/png;base64,'+b64;")
                    .append("var x=new XMLHttpRequest();x.open('POST','/mapi/page/doSign');")
                    .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                    .append("x.onload=function(){document.getElementById('msg').textContent=JSON.parse(x.responseText).msg;")
                    .append("tosign.successSignCall(x.responseText);};")
                    .append("x.send('t=").append(r.get("t")).append("&sign_image='+encodeURIComponent(b64));}</script>");
        } else if (signMode && state == 6) {
            b.append("<p>所有签署方已签署，请通过右上角菜单审核通过或驳回。</p>");
        }
        return StubServer.Raw.html(html(signMode && state == 1 ? "合同签署" : "合同详情", b.toString()));
    }

    Object doSign(StubServer.Req r) {
        StubServer.Ticket t = s.tickets.get(r.get("t"));
        if (t == null || r.get("sign_image").isEmpty()) return new StubServer.J().put("code", 0).put("msg", "签名不能为空").map;
        return s.sign(s.contracts.get(t.contractId), t.phone, r.get("sign_image"));
    }

    Object viewer(StubServer.Req r) {
        StubServer.Doc d = s.docs.get(r.get("document_id"));
        if (d == null) return StubServer.Raw.html(html("文件", "<p>文件不存在</p>"));
        String lower = d.name.toLowerCase();
        String body;
        if (d.text != null) {
            body = "<pre style=\"white-space:pre-wrap\">" + esc(d.text) + "</pre>";
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            body = "<img style=\"max-width:100%\" src=\"/mapi/page/file?document_id=" + d.id + "\">";
        } else {
            body = "<p>" + d.bytes.length + " 字节</p><p><a href=\"/mapi/page/file?document_id=" + d.id + "\">下载</a></p>";
        }
        return StubServer.Raw.html(html(d.name, body));
    }

    Object file(StubServer.Req r) {
        StubServer.Doc d = s.docs.get(r.get("document_id"));
        if (d == null) return StubServer.err(15004, "文件不存在");
        return new StubServer.Raw("application/octet-stream", d.bytes);
    }

    Object edit(StubServer.Req r) {
        StubServer.Doc d = s.docs.get(r.get("document_id"));
        if (d == null || d.text == null) return StubServer.Raw.html(html("在线编辑", "<p>该文件不支持在线编辑</p>"));
        String body = "<textarea id=\"tx\" style=\"width:100%;height:300px\">" + esc(d.text) + "</textarea>"
                + "<p><button onclick=\"save()\">保存</button> <span id=\"msg\"></span></p><script>function save(){"
                + "var x=new XMLHttpRequest();x.open('POST','/mapi/page/saveEdit');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){document.getElementById('msg').textContent=JSON.parse(x.responseText).msg;};"
                + "x.send('document_id=" + d.id + "&text='+encodeURIComponent(document.getElementById('tx').value));}</script>";
        return StubServer.Raw.html(html(d.name, body));
    }

    Object saveEdit(StubServer.Req r) {
        StubServer.Doc d = s.docs.get(r.get("document_id"));
        if (d == null || d.text == null) return new StubServer.J().put("code", 0).put("msg", "该文件不支持在线编辑").map;
        d.text = r.get("text");
        d.bytes = d.text.getBytes(StandardCharsets.UTF_8);
        return new StubServer.J().put("code", 1).put("msg", "已保存").map;
    }

    // ---------------------------------------------------------------- files

    /** A one-page PDF of the finished contract (ASCII only: the built-in font has no CJK glyphs). */
    static byte[] pdf(StubServer.Contract c) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL");
        String[] lines = {
                "Contract " + c.id,
                "Sent: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.sendTime)),
                "Sender: " + c.senderPhone,
                "Documents: " + c.docs.size(),
        };
        for (String l : lines) text.append(" (").append(pdfText(l)).append(") '");
        for (StubServer.Party p : c.parties) {
            text.append(" (").append(pdfText((p.eventType == 1 ? "Signer " : p.eventType == 3 ? "Checker " : "Copy ")
                    + p.phone + " " + p.doneTime)).append(") '");
        }
        text.append(" ET");
        String content = text.toString();
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String pdfText(String v) {
        StringBuilder b = new StringBuilder();
        for (char ch : v.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') b.append('\\').append(ch);
            else b.append(ch < 128 ? ch : '?');
        }
        return b.toString();
    }

    /** The app-update download: a placeholder archive naming the published version. */
    byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("VERSION.txt"));
            zip.write((s.apk.versionName + " (" + s.apk.versionCode + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
