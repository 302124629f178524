#!/bin/sh
# A file of a program on the stand-in host.
echo "Demo Reporting Engine 1905.0.0+3"
