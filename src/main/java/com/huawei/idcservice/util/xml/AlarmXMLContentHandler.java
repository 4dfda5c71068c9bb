/*
 * SAX handler that turns nested AlarmInfo elements into a tree. Top-level alarms go into
 * alarmInfoList and nested ones into their parent's sub-list. A stack of open elements, pushed in
 * startElement and popped in endElement, tracks the parent. Other elements are ignored.
 */
package com.huawei.idcservice.util.xml;

import com.huawei.idcservice.domain.AlarmInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmXMLContentHandler extends DefaultHandler {

    private List<AlarmInfo> alarmInfoList = new ArrayList<AlarmInfo>();

    /**
     * Stack of open AlarmInfo elements; the last entry is the parent of the next nested alarm.
     */
    private LinkedList<AlarmInfo> alarmInfoLinkList = new LinkedList<>();

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if ("AlarmInfo".equals(localName)) {
            alarmInfoLinkList.removeLast();
        }
    }

    /**
     * Holds only the top-level alarms; nested ones are reached through their parents.
     */
    public List<AlarmInfo> getaAlarmInfoList() {
        return alarmInfoList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if ("AlarmInfo".equals(localName)) {
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.setAlarmInfoAttributes(attributes);
            if (alarmInfoLinkList.isEmpty()) {
                alarmInfoList.add(alarmInfo);
            } else {
                alarmInfoLinkList.getLast().addSubList(alarmInfo);
            }
            alarmInfoLinkList.addLast(alarmInfo);
        }
    }

}
