#!/usr/bin/perl
# Rewrites unpacked AAR res/ folders (copies under target/, never the AARs) so that
# aapt 1 (Debian 10.0.0) can compile them against the API-29 framework-res.apk.
# usage: sanitize-res.pl <max-api> <res-dir>...
use strict; use warnings; use File::Path qw(remove_tree);
my $max = shift;
my @res = @ARGV;
# 1. Resource folders for API levels above the framework (-v30, -v31, -v34 ...) reference
#    framework attrs/colors aapt cannot resolve (android:lStar, @android:color/system_*): drop them.
for my $r (@res) { for my $d (glob("$r/*")) { remove_tree($d) if $d =~ /-v(\d+)$/ && $1 > $max; } }
# 2. Collect aapt2 <macro> definitions (material >= 1.7) to inline them.
my %macro;
for my $f (map { glob("$_/values*/*.xml") } @res) {
  open my $h, '<', $f or die "$f: $!"; local $/; my $t = <$h>;
  while ($t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) { $macro{$1} = $2; }
}
for my $f (map { glob("$_/*/*.xml") } @res) {
  open my $h, '<', $f or die "$f: $!"; local $/; my $t = <$h>; close $h; my $o = $t;
  if ($f =~ m{/values[^/]*/[^/]+$}) {
    # aapt2 writes <id name="x"/>; aapt 1 only knows <item type="id" name="x"/>
    $t =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    $t =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    # aapt 1 knows no <macro>
    $t =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}sg;
    # aapt 1 rejects a format on an android: attr inside declare-styleable ("already defined")
    $t =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    $t =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
    # android:lStar (API 31) is unknown to the API-29 framework; R.java gets an alias instead
    $t =~ s{\s*<attr\s+name="android:lStar"\s*/>}{}g;
    # aapt 1 rejects fractions in <dimen>; <item type="dimen"> accepts them
    $t =~ s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
  } else {
    # aapt2 accepts @id/x before any @+id/x; aapt 1 needs the + to create the id
    $t =~ s{"\@id/}{"\@+id/}g;
  }
  for (1..3) { $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : die "unknown macro $1 in $f"}ge; }
  if ($t ne $o) { open my $w, '>', $f or die "$f: $!"; print $w $t; close $w; }
}
