' Mail export that ServRunFetcher fills in and starts: hands each mail of Outlook's inbox to the
' program's /helper page (ServHelper), one item a request, then "done".
' HELPER must name the web server's host and port from app_outseeker.properties.
Const DIR_PATH = "_PATH_"
Const TMPFNTXT = "_TMPFNTXT_"
Const TMPFNCMD = "_TMPFNCMD_"
Const HELPER = "http://127.0.0.1:8080/helper"

Set fso = CreateObject("Scripting.FileSystemObject")
Set http = CreateObject("MSXML2.ServerXMLHTTP")

Sub Hand(att, msg, text)
  Set f = fso.CreateTextFile(TMPFNTXT, True)
  f.Write text
  f.Close
  Set f = fso.CreateTextFile(TMPFNCMD, True)
  f.Write att & vbLf & msg
  f.Close
  http.Open "GET", HELPER, False
  http.Send
End Sub

Set inbox = CreateObject("Outlook.Application").GetNamespace("MAPI").GetDefaultFolder(6)
For Each m In inbox.Items
  If m.Class = 43 Then
    msg = inbox.Name & "/" & m.EntryID
    Hand "1 ts", msg, CStr(m.ReceivedTime)
    Hand "2 sender", msg, m.SenderName
    Hand "3 id", msg, m.EntryID
    Hand "4 to", msg, m.To
    Hand "5 cc", msg, m.CC
    Hand "6 subject", msg, m.Subject
    Hand "7 body", msg, m.Body
    For Each a In m.Attachments
      a.SaveAsFile DIR_PATH & "files\" & a.FileName
      Hand "8 file", msg, a.FileName
    Next
  End If
Next
Hand "done", "", ""
