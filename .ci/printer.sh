#!/usr/bin/env bash
# Stand-in printer for the printing tests: a local CUPS server with a cups-pdf queue named
# "PDF" (the default printer). Printed jobs land as PDF files in /tmp/cups-pdf. The JDK spools
# its print jobs through /usr/bin/lpr (cups-bsd).
set -eu
if ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null || [ ! -e /usr/lib/cups/backend/cups-pdf ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf >/dev/null
fi
mkdir -p /tmp/cups-pdf && chmod 777 /tmp/cups-pdf
sed -i 's|^#\?Out .*|Out /tmp/cups-pdf|; s|^#\?AnonDirName .*|AnonDirName /tmp/cups-pdf|' /etc/cups/cups-pdf.conf
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 1 30); do lpstat -r >/dev/null 2>&1 && break; sleep 1; done
lpadmin -p PDF -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd 2>/dev/null || lpadmin -p PDF -E -v cups-pdf:/ -m everywhere 2>/dev/null || lpadmin -p PDF -E -v cups-pdf:/
lpadmin -d PDF
lpstat -p PDF -d
