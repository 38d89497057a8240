import re,sys
p='pom.xml'; s=open(p).read()
for pat in sys.argv[1:]:
    s=re.sub(r'\s*<exclude>'+pat+r'</exclude>','',s)
open(p,'w').write(s)
