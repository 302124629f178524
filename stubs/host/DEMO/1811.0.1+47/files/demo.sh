#!/bin/sh
# A file of a program on the stand-in host.
echo "Demo Reporting Engine 1811.0.1+47"
