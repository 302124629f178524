#!/bin/sh
echo "Demo Reporting Engine 1905.0.0+3"
